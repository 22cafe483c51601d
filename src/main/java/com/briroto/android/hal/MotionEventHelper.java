package com.briroto.android.hal;

import android.view.MotionEvent;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for calling MotionEvent.getActionMasked in a way
 * that gracefully handles OSes in which it is not available.
 */
public class MotionEventHelper
{
    /**
     * Set before any lookup, so a failed lookup is never retried; later calls just see a null
     * method.
     */
    private static boolean initialized = false;
    private static Method getActionMaskedMethod = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                // Basic references
                getActionMaskedMethod = MotionEvent.class.getMethod("getActionMasked", (Class[])null);;
            }
            catch (Throwable ignored) { }
        }
    }

    /**
     * Return the masked action of the passed motion event, without
     * the pointer index information.
     * 
     * Falls back on getAction() if the current (running) version does not
     * support it. 
     */
    public static int getActionMasked(MotionEvent ev)
    {
        // Call method if we have it
        initReflection();
        // A null method means the running platform lacks getActionMasked, so the raw action is
        // returned instead.
        if (null != getActionMaskedMethod)
        {
            try
            {
                return (Integer) getActionMaskedMethod.invoke(ev, (Object[])null);
            }
            catch (Throwable t)
            {
                // A failed invoke is logged and falls through to getAction(), so callers always
                // get some action value.
                DiagLog.logThrowable(t, false);
            }
        }

        // If we don't have method, just return the action
        return ev.getAction();
    }
}

package com.briroto.android.controls;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Calls MotionEvent.getActionMasked through reflection and falls back to getAction when the method
 * is missing or fails.
 */
public class MotionEventCompat {

    public static int getActionMasked(MotionEvent motionEvent) {
        // Do a single lookup on the function and remember the result.
        lookupActionMasked();

        // Attempt to invoke the method.
        if (null != actionMaskedMethod) {
            try {
                return (Integer)actionMaskedMethod.invoke(motionEvent, (Object[])null);
            } catch (Throwable t) {
            }
        }

        // Return the full event action otherwise.
        return motionEvent.getAction();
    }

    /**
     * Looks up the masked action function once and only once.
     */
    private static void lookupActionMasked() {
        // Only run this once.
        if (!initialized) {
            // The flag is set before the lookup, so a failed lookup is never retried.
            initialized = true;

            // Try to load up the function.
            try {
                actionMaskedMethod = MotionEvent.class.getMethod("getActionMasked", (Class[])null);
            } catch (Throwable t) {
            }
        }
    }

    // State
    private static boolean initialized = false;
    private static Method actionMaskedMethod = null;

}

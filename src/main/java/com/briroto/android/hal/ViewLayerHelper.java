package com.briroto.android.hal;

import android.graphics.Paint;
import android.view.View;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for setting the View layer type
 * in a version-safe way.
 */
public class ViewLayerHelper
{
    /**
     * Lookup runs once; a failure leaves the method null for good.
     */
    private static boolean initialized = false;
    private static Method setLayerTypeMethod = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
            }
            catch (Throwable ignored) { }
        }
    }

    /**
     * Does nothing for a null view or a missing method; paint is passed through unchanged and may
     * be null.
     */
    public static void setLayerType(View view, int layerType, Paint paint)
    {
        // Set the layer type if we have a view and the method
        if (null != view)
        {
            // Lookup runs only once a non-null view arrives.
            initReflection();
            if (null != setLayerTypeMethod)
            {
                try
                {
                    setLayerTypeMethod.invoke(view, layerType, paint);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }
    }
}

package com.briroto.android.hal;

import android.content.pm.PackageManager;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for working with package manager, 
 * specifically 'hasSystemFeature', in a
 * way that gracefully handles OSes in which those API's are not available.
 */
public class PackageFeatureHelper
{
    /**
     * Lookup runs once; a failure leaves the method null for good.
     */
    private static boolean initialized = false;
    private static Method hasSystemFeatureMethod = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                hasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", String.class);
            }
            catch (Throwable ignored) { }
        }
    }

    /**
     * Returns false when the method is missing or the call fails, so an unknown answer reads as
     * the feature being absent.
     */
    public static boolean hasSystemFeature(PackageManager pm, String name)
    {
        // Call method if we have it
        boolean result = false;
        initReflection();
        if (null != hasSystemFeatureMethod)
        {
            try
            {
                result = (Boolean) hasSystemFeatureMethod.invoke(pm, name);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // Return the result
        return result;
    }
}

package com.briroto.android.hal;

import android.content.pm.PackageInfo;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Field;

/**
 * Helper class for working with package time data in a way
 * that gracefully handles OSes in which they are not available.
 */
public class PackageTimeHelper
{
    /**
     * The two fields are looked up separately, so one can exist while the other is missing.
     */
    private static boolean initialized = false;
    private static Field firstInstallTimeField = null;
    private static Field lastUpdateTimeField = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try {
                firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
            } catch (Throwable ignored) {
            }

            try {
                lastUpdateTimeField = PackageInfo.class.getField("lastUpdateTime");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns 0 for a null packageInfo, a missing field, or a failed read, so 0 cannot be told
     * apart from a real value.
     */
    public static long getFirstInstallTime(PackageInfo packageInfo)
    {
        long val = 0;

        // Try to get the field through reflection
        if (null != packageInfo)
        {
            // Lookup is deferred until a non-null packageInfo arrives.
            initReflection();
            if (null != firstInstallTimeField)
            {
                try
                {
                    val = (Long) firstInstallTimeField.get(packageInfo);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }

        // Return the result
        return val;
    }

    /**
     * Returns 0 on a null argument, a missing field, or a failed read.
     */
    public static long getLastUpdateTime(PackageInfo packageInfo)
    {
        long val = 0;

        // Try to get the field through reflection
        if (null != packageInfo)
        {
            initReflection();
            if (null != lastUpdateTimeField)
            {
                try
                {
                    val = (Long) lastUpdateTimeField.get(packageInfo);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }

        // Return the result
        return val;
    }
}

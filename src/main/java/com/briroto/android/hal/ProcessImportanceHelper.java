package com.briroto.android.hal;

import android.app.ActivityManager.RunningAppProcessInfo;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Field;

/**
 * Helper class for working with ActivityManager.RunningAppProcessInfo
 * in a way that gracefully handles OSes in which they are not available.
 */
public class ProcessImportanceHelper
{
    /**
     * Lookup runs once; a failure leaves the field null for good.
     */
    private static boolean initialized = false;
    private static Field importanceReasonCodeField = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                importanceReasonCodeField = RunningAppProcessInfo.class.getField("importanceReasonCode");
            }
            catch (Throwable ignored) { }
        }
    }

    /**
     * Returns 0 for a null processInfo, a missing field, or a failed read.
     */
    public static int getImportanceReasonCode(RunningAppProcessInfo processInfo)
    {
        int val = 0;

        // Try to get the field through reflection
        if (null != processInfo)
        {
            // Lookup runs only once a non-null argument arrives.
            initReflection();
            if (null != importanceReasonCodeField)
            {
                try
                {
                    val = (Integer) importanceReasonCodeField.get(processInfo);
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

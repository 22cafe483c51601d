/*
 * Reads ActivityManager.MemoryInfo.totalMem through reflection, resolving the field once and
 * returning 0 when the info is null, the field is missing or the read fails.
 */
package com.briroto.android.hal;

import android.app.ActivityManager;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Field;

public class MemoryInfoHelper
{
    private static boolean initialized = false;

    private static Field                 totalMemField = null;

    private static void initField()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                totalMemField = ActivityManager.MemoryInfo.class.getField("totalMem");
            }
            catch (Throwable tr)
            {
            }
        }
    }

    public static long getTotalMem(ActivityManager.MemoryInfo info)
    {
        if (null != info)
        {
            initField();

            if (null != totalMemField)
            {
                try
                {
                    // Field.get boxes the long field as a Long, which is unboxed for the return.
                    Long result = (Long) totalMemField.get(info);

                    return result.longValue();
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }

        return 0L;
    }
}

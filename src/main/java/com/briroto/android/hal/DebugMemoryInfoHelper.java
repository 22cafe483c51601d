/*
 * Reads the total PSS, private-dirty and shared-dirty figures of a Debug.MemoryInfo through
 * reflection, so the code still runs where those getters are absent. initMethods caches the three
 * Method objects once. Each getter runs it, invokes its cached method on the passed info and
 * unboxes the Integer result. It returns 0 when the method is missing or the call throws.
 */
package com.briroto.android.hal;

import android.os.Debug;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class DebugMemoryInfoHelper
{
    /**
     * Set before the lookups, so a missing getter is never looked up again.
     */
    private static boolean initialized = false;

    private static Method                totalPrivateDirtyMethod = null;
    private static Method                totalPssMethod = null;
    private static Method                totalSharedDirtyMethod = null;

    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                totalPrivateDirtyMethod = Debug.MemoryInfo.class.getMethod("getTotalPrivateDirty", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            try
            {
                totalPssMethod = Debug.MemoryInfo.class.getMethod("getTotalPss", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            try
            {
                totalSharedDirtyMethod = Debug.MemoryInfo.class.getMethod("getTotalSharedDirty", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }
        }
    }

    /**
     * 0 means unavailable: a null info makes invoke throw, which is caught and logged, while an
     * unresolved method returns 0 without logging.
     */
    public static int getTotalPss(Debug.MemoryInfo info)
    {
        initMethods();

        if (null != totalPssMethod)
        {
            try
            {
                Integer result = (Integer) totalPssMethod.invoke(info, (Object[]) null);

                return result.intValue();
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return 0;
    }

    /**
     * Same pattern as getTotalPss, for the private-dirty total.
     */
    public static int getTotalPrivateDirty(Debug.MemoryInfo info)
    {
        initMethods();

        if (null != totalPrivateDirtyMethod)
        {
            try
            {
                Integer result = (Integer) totalPrivateDirtyMethod.invoke(info, (Object[]) null);

                return result.intValue();
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return 0;
    }

    /**
     * Same pattern as getTotalPss, for the shared-dirty total.
     */
    public static int getTotalSharedDirty(Debug.MemoryInfo info)
    {
        initMethods();

        if (null != totalSharedDirtyMethod)
        {
            try
            {
                Integer result = (Integer) totalSharedDirtyMethod.invoke(info, (Object[]) null);

                return result.intValue();
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return 0;
    }
}

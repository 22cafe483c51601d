/*
 * Reads process memory figures from an ActivityManager through reflection, returning null or 0
 * instead of failing where a method cannot be resolved or its call throws. initMethods caches the
 * Method objects once behind a static flag, and each public method triggers it before use.
 * getMyProcessInfo has two paths. It first tries the static getMyMemoryState call, which fills a
 * fresh RunningAppProcessInfo. When that call is unavailable or throws, it scans the running
 * processes for this process's pid.
 */
package com.briroto.android.hal;

import android.app.ActivityManager;
import android.os.Debug;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;
import java.util.List;

public class ActivityManagerHelper
{
    private static boolean initialized = false;

    private static Method                getProcessMemoryInfoMethod = null;
    private static Method                getMemoryClassMethod = null;
    private static Method                getLargeMemoryClassMethod = null;
    private static Method                getMyMemoryStateMethod = null;

    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                // int[].class names the array type, so the lookup matches the single int[]
                // parameter.
                getProcessMemoryInfoMethod = ActivityManager.class.getMethod("getProcessMemoryInfo", new Class<?>[] { int[].class });
            }
            catch (Throwable tr)
            {
            }

            try
            {
                getMemoryClassMethod = ActivityManager.class.getMethod("getMemoryClass", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            try
            {
                getLargeMemoryClassMethod = ActivityManager.class.getMethod("getLargeMemoryClass", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            try
            {
                getMyMemoryStateMethod = ActivityManager.class.getMethod("getMyMemoryState", new Class<?>[] { ActivityManager.RunningAppProcessInfo.class });
            }
            catch (Throwable tr)
            {
            }
        }
    }

    /**
     * The pid array is wrapped in an Object array so invoke receives it as one argument; returns
     * null when the method is unresolved or the call throws.
     */
    public static Debug.MemoryInfo[] getProcessMemoryInfo(ActivityManager manager, int[] pids)
    {
        initMethods();

        if (null != getProcessMemoryInfoMethod)
        {
            try
            {
                return (Debug.MemoryInfo[]) getProcessMemoryInfoMethod.invoke(manager, new Object[] { pids });
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return null;
    }

    /**
     * A result of 0 means the value could not be read, not a real memory class.
     */
    public static int getMemoryClass(ActivityManager manager)
    {
        initMethods();

        if (null != getMemoryClassMethod)
        {
            try
            {
                Integer result = (Integer) getMemoryClassMethod.invoke(manager, (Object[]) null);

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
     * Same rule as getMemoryClass: 0 when the method is unresolved or the call fails, with only
     * the failure logged.
     */
    public static int getLargeMemoryClass(ActivityManager manager)
    {
        initMethods();

        if (null != getLargeMemoryClassMethod)
        {
            try
            {
                Integer result = (Integer) getLargeMemoryClassMethod.invoke(manager, (Object[]) null);

                return result.intValue();
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return 0;
    }

    public static ActivityManager.RunningAppProcessInfo getMyProcessInfo(ActivityManager manager)
    {
        initMethods();

        if (null != getMyMemoryStateMethod)
        {
            try
            {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();

                // The receiver is null because getMyMemoryState is called as a static method; it
                // fills the passed info object in place, and that object is returned.
                getMyMemoryStateMethod.invoke(null, info);

                return info;
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        // Fall back to searching the running processes for our own pid
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = com.briroto.android.hal.Helpers.safeList(manager.getRunningAppProcesses());

        // Returns the first entry whose pid matches; if the list holds none, the method ends with
        // null.
        for (ActivityManager.RunningAppProcessInfo info : processes)
        {
            if (info.pid == pid)
            {
                return info;
            }
        }

        return null;
    }
}

package com.briroto.android.hal;

/**
 * Facts and services of the host platform for the shared code. The platform type is the one
 * DeviceInfo reports (2, Android): it keeps timers running in the background and leaves ticket
 * expiry to the platform.
 */
public class Platform
{
    public static int getPlatform()
    {
        return DeviceInfo.getPlatformType();
    }

    public static int getOsType()
    {
        return DeviceInfo.getPlatformType();
    }

    public static int getMode()
    {
        return DeviceInfo.getPlatformType();
    }

    public static long getTime()
    {
        return Clock.getTime();
    }

    public static void sleep(long ms)
    {
        ThreadHelper.sleep(ms);
    }

    /**
     * Writes out what the platform buffers: the pending log output.
     */
    public static void flush()
    {
        LogFiles.flush();
    }
}

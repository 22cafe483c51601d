package com.briroto.android.hal;

/**
 * Wall clock of the device: milliseconds since the epoch (UTC).
 */
public class Clock
{
    public static long getTime()
    {
        return System.currentTimeMillis();
    }
}

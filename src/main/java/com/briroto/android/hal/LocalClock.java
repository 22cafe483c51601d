package com.briroto.android.hal;

/**
 * The device's own clock, as opposed to the server-synchronised one: ms since the epoch.
 */
public class LocalClock
{
    public static long getTime()
    {
        return Clock.getTime();
    }
}

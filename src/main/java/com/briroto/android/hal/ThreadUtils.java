package com.briroto.android.hal;

/**
 * Thread helpers for the image loader.
 */
public class ThreadUtils
{
    public static void sleep(long ms)
    {
        ThreadHelper.sleep(ms);
    }
}

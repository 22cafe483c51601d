package com.briroto.android.hal;

/**
 * Sleeps the calling thread, keeping its interrupted state when woken early.
 */
public class ThreadHelper
{
    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}

package com.briroto.android.hal;

import android.os.StrictMode;

/**
 * Thread policy for network I/O: apply(policy) sets the given StrictMode thread policy, or with
 * null lets the calling thread do network I/O under its current policy otherwise unchanged.
 */
class NetworkPolicy
{
    public static void apply(StrictMode.ThreadPolicy policy)
    {
        try
        {
            if (null == policy)
            {
                policy = new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build();
            }
            StrictMode.setThreadPolicy(policy);
        }
        catch (Throwable ignore)
        {
        }
    }
}

/*
 * Runs one scheduled push-registration retry: it counts the retry, doubles the next delay, then
 * calls registerForPush again.
 */
package com.briroto.android.hal;

class GcmRetryTask implements Runnable {
    final GcmReceiver owner;
    
    GcmRetryTask(GcmReceiver owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        GcmReceiver.retryCount++;
        GcmReceiver.retryDelay *= 2;
        GcmReceiver.registerForPush();
    }
} /* End GcmRetryTask class */

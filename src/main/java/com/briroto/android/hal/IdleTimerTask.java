/*
 * Runnable posted by the provider's idle timer; when it fires, it forgets the timer, clears the
 * suppression flag and starts network updates.
 */
package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

class IdleTimerTask implements Runnable
{
    final LocationProvider provider;

    IdleTimerTask(LocationProvider provider)
    {
        this.provider = provider;
    }

    public void run()
    {
        DiagLog.log(1, "[GpsIdleTimer] Location timer fired");
        provider.idleTimer = null;
        provider.idleTimerExpired = false;
        provider.startNetworkUpdates();
    }
}

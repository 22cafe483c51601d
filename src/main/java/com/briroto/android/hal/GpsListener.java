/*
 * Receives fixes and status callbacks from the platform's "gps" source for its owning provider and
 * steers the switch between GPS and network updates. A fix the provider accepts marks GPS as
 * delivering (3), cancels the idle timer, sets idleTimerExpired and stops network updates. When
 * the source is disabled, or reports any status other than AVAILABLE while subscribed, the
 * provider's idle timer is started, and ten seconds later network updates resume. The active flag
 * stops a second subscribe or unsubscribe.
 */
package com.briroto.android.hal;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.briroto.android.net.DiagLog;

class GpsListener implements LocationListener
{
    final LocationProvider provider;
    protected boolean active;

    GpsListener(LocationProvider provider)
    {
        this.provider = provider;
        this.active = false;
    }

    /**
     * Sets active before subscribing, so a repeated call returns true without a second request. If
     * the request throws, the catch resets active and the method returns false. The platform reads
     * time as a minimum interval in milliseconds and dist as a minimum distance in meters.
     */
    protected boolean startUpdates(LocationManager manager, long time, float dist)
    {
        // Handle all exceptions
        try
        {
            if (!active)
            {
                active = true;
                manager.requestLocationUpdates("gps", time, dist, this);
            }
            return true;
        }
        catch (Throwable t)
        {
            active = false;
            DiagLog.logThrowable(t, false);
        }
        return active;
    }

    protected void stopUpdates(LocationManager manager)
    {
        // Update status?
        if (active)
        {
            try
            {
                manager.removeUpdates(this);
                DiagLog.log(3, "[ProviderGps::stop] Updates removed");
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
            active = false;
            // Writes the field directly rather than through setGpsState, so the overall status is
            // not recalculated and the listener is not notified on stop.
            provider.gpsState = 1;
        }

        // Stop idle timer and clear flag
        provider.stopIdleTimer();
        // Runs even when not subscribed, so a stop always leaves no pending timer and lets
        // startNetworkUpdates work again.
        provider.idleTimerExpired = false;
    }

    /**
     * Handle location notification
     */
    public void onLocationChanged(Location location)
    {
        // Handle all exceptions
        try
        {
            // Handle event
            if ((null != location) && (provider.onLocation("GPS", location)))
            {
                // Mark as running
                provider.setGpsState(3);

                // Stop idle timer and stop network
                provider.stopIdleTimer();
                // While this flag is true, startNetworkUpdates returns at once, so network stays
                // off until the idle timer runs or GPS is stopped.
                provider.idleTimerExpired = true;
                provider.stopNetworkUpdates();
            }
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
    }

    /**
     * Handle provider disabled notification
     */
    public void onProviderDisabled(String provider)
    {
        DiagLog.log(3, "[ProviderGps::onProviderDisabled] - " + provider);

        // The timer starts only while subscribed; the change to state 2 below happens either way.
        if (active)
        {
            // Try to start idle timer
            this.provider.startIdleTimer();
        }
        // Update status
        this.provider.setGpsState(2);
    }

    /**
     * Handle provider enabled notification
     */
    public void onProviderEnabled(String provider)
    {
        DiagLog.log(3, "[ProviderGps::onProviderEnabled] - " + provider);

        // Update status
        this.provider.setGpsState(1);
    }

    /**
     * Handle provider status notification
     */
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
        if (0 == status)
        {
            DiagLog.log(3, "[ProviderGps::onStatusChanged] - OUT_OF_SERVICE, " + provider);
            this.provider.setGpsState(4);
        }
        else if (1 == status)
        {
            DiagLog.log(3, "[ProviderGps::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
            this.provider.setGpsState(4);
        }
        else if (2 == status)
        {
            DiagLog.log(3, "[ProviderGps::onStatusChanged] - AVAILABLE, " + provider);
            this.provider.setGpsState(1);
        }
        else
        {
            DiagLog.log(3, "[ProviderGps::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
        }

        // Is it enabled but not available?
        if (2 != status)
        {
            // Start the timer to switch to NETWORK
            DiagLog.log(3, "[ProviderGps::onStatusChanged] Not AVAILABLE");
            // Statuses 0 and 1 and any unknown value all reach here; if no accepted GPS fix
            // cancels the timer first, IdleTimerTask starts network updates.
            if (active)
            {
                this.provider.startIdleTimer();
            }
        }
    }
}

/*
 * Relays fixes and status changes from the platform's "network" source to its owning provider,
 * which subscribes it with zero minimum time and distance. Each fix the provider accepts as better
 * marks network as delivering (3). Disabled, enabled and status callbacks map to states 2, 1, and
 * 4 or 1, and unlike the GPS listener none of them touch the idle timer.
 */
package com.briroto.android.hal;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.briroto.android.net.DiagLog;

class NetworkListener implements LocationListener
{
    final LocationProvider provider;
    protected boolean active;

    NetworkListener(LocationProvider provider)
    {
        this.provider = provider;
        this.active = false;
    }

    /**
     * Marks active before subscribing, so a second call is a no-op that returns true; a throwing
     * request resets active and yields false.
     */
    protected boolean startUpdates(LocationManager manager, int time, int dist)
    {
        // Handle all exceptions
        try
        {
            if (!active)
            {
                active = true;
                manager.requestLocationUpdates("network", time, dist, this);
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
            // Remove from notifications
            try
            {
                manager.removeUpdates(this);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
            // Resets the state field directly below, bypassing setNetworkState, so stopping causes
            // no overall status update or listener notification.
            active = false;

            // Update status
            provider.networkState = 1;
        }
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
            if ((null != location) && (provider.onLocation("NETWORK", location)))
            {
                // Mark as running
                provider.setNetworkState(3);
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
        DiagLog.log(3, "[ProviderNetwork::onProviderDisabled] - " + provider);

        // Update status
        this.provider.setNetworkState(2);
    }

    /**
     * Handle provider enabled notification
     */
    public void onProviderEnabled(String provider)
    {
        DiagLog.log(3, "[ProviderNetwork::onProviderEnabled] - " + provider);

        // Update status
        this.provider.setNetworkState(1);
    }

    /**
     * Handle provider status notification
     */
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
        // Status values 0 to 2 follow the names logged below. 0 and 1 both map to state 4, and 2
        // maps back to 1, which the setter ignores while network is delivering (3).
        if (0 == status)
        {
            DiagLog.log(3, "[ProviderNetwork::onStatusChanged] - OUT_OF_SERVICE, " + provider);
            this.provider.setNetworkState(4);
        }
        else if (1 == status)
        {
            DiagLog.log(3, "[ProviderNetwork::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
            this.provider.setNetworkState(4);
        }
        else if (2 == status)
        {
            DiagLog.log(3, "[ProviderNetwork::onStatusChanged] - AVAILABLE, " + provider);
            this.provider.setNetworkState(1);
        }
        else
        {
            // Unknown codes are only logged and leave the state unchanged.
            DiagLog.log(3, "[ProviderNetwork::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
        }
    }
}

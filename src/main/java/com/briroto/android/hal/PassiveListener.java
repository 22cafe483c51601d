/*
 * Listens to the platform's "passive" source and forwards each non-null fix to
 * provider.onLocation. The provider subscribes it only when usePassive is set from bit 4 of the
 * request's source mask. Unlike the GPS and network listeners, it changes no source state and
 * ignores whether the fix was accepted. Passive fixes can therefore update the last location and
 * reach the listener without affecting status or the idle timer.
 */
package com.briroto.android.hal;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.briroto.android.net.DiagLog;

class PassiveListener implements LocationListener
{
    final LocationProvider provider;
    protected boolean active;

    PassiveListener(LocationProvider provider)
    {
        this.provider = provider;
        this.active = false;
    }

    /**
     * Uses the same guard as the other listeners: active is set before the request, a repeated
     * call returns true, and a throwing request resets active and returns false.
     */
    protected boolean startUpdates(LocationManager manager, int time, int dist)
    {
        // Handle all exceptions
        try
        {
            if (!active)
            {
                active = true;
                manager.requestLocationUpdates("passive", time, dist, this);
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
            // No provider state is reset here, since this listener never sets one.
            active = false;
        }
    }

    /**
     * Handle location notification
     */
    public void onLocationChanged(Location location)
    {
        // Handle event
        if (null != location)
        {
            // Handle all exceptions
            try
            {
                // The boolean result is discarded, so a fix rejected by isBetterLocation is
                // dropped silently.
                provider.onLocation("PASSIVE", location);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    /**
     * Handle provider disabled notification
     */
    public void onProviderDisabled(String provider)
    {
        // Enable, disable and status callbacks are only logged.
        DiagLog.log(3, "[ProviderPassive::onProviderDisabled] - " + provider);
    }

    /**
     * Handle provider enabled notification
     */
    public void onProviderEnabled(String provider)
    {
        DiagLog.log(3, "[ProviderPassive::onProviderEnabled] - " + provider);
    }

    /**
     * Handle provider status notification
     */
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
        if (0 == status)
        {
            DiagLog.log(3, "[ProviderPassive::onStatusChanged] - OUT_OF_SERVICE, " + provider);
        }
        else if (1 == status)
        {
            DiagLog.log(3, "[ProviderPassive::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
        }
        else if (2 == status)
        {
            DiagLog.log(3, "[ProviderPassive::onStatusChanged] - AVAILABLE, " + provider);
        }
        else
        {
            DiagLog.log(3, "[ProviderPassive::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
        }
    }
}

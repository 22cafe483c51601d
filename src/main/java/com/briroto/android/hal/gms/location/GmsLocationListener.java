package com.briroto.android.hal.gms.location;

import android.location.Location;

/**
 * Receives fixes from the fused location client wrapper.
 */
public interface GmsLocationListener
{
    public void onLocationChanged(Location location);
}

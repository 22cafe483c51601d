package com.briroto.android.api;

import com.briroto.android.core.GGeofence;

/**
 * Wrapper for the Transition data.
 */
public interface Transition extends Entry
{
    /**
     * Get the geofence
     */
    public GGeofence getGeofence();

    /**
     * Get the transition associated with this geofence
     */
    public int getTransition();
}

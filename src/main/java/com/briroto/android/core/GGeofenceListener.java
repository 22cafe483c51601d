package com.briroto.android.core;

/**
 * Told when a geofence joins or leaves the set.
 */
public interface GGeofenceListener extends GCommon
{
    void onGeofenceAdded(final GGeofence cGeofence);
    void onGeofenceRemoved(final GGeofence cGeofence);
}

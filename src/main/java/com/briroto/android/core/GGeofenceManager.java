package com.briroto.android.core;

/**
 * Keeps geofences and checks them against each location passed to onLocation.
 */
public interface GGeofenceManager extends GCommon
{
    public void addListener(final GGeofenceListener listener);
    public void addGeofence(final GGeofence geofence);
    public void addGeofences(final GArray<GGeofence> geofences);
    public void removeGeofence(final GGeofence geofence);
    public void onLocation(final GLocation location);
    /** Hands the geofences over and removes them, as when moving them to another manager. */
    public GArray<GGeofence> getGeofences();
    /** Returns the geofences and leaves them registered. */
    public GArray<GGeofence> listGeofences();
}

package com.briroto.android.hal.gms.location;

/**
 * A Play Services geofence, known to its users by its id.
 */
public class Geofence
{
    final com.google.android.gms.location.Geofence geofence;

    Geofence(com.google.android.gms.location.Geofence geofence)
    {
        this.geofence = geofence;
    }

    public String getId()
    {
        return geofence.getRequestId();
    }
}

package com.briroto.android.hal.gms.location;

/**
 * Builds a circular geofence: center and radius in meters, id, expiration in ms (-1 never) and the
 * transitions to report (1 enter, 2 exit).
 */
public class GeofenceBuilder
{
    private final com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder();

    public GeofenceBuilder setRegion(double latitude, double longitude, float radius)
    {
        builder.setCircularRegion(latitude, longitude, radius);
        return this;
    }

    public GeofenceBuilder setId(String id)
    {
        builder.setRequestId(id);
        return this;
    }

    public GeofenceBuilder setExpiration(long millis)
    {
        builder.setExpirationDuration(millis);
        return this;
    }

    public GeofenceBuilder setTransitions(int transitions)
    {
        builder.setTransitionTypes(transitions);
        return this;
    }

    public Geofence build()
    {
        return new Geofence(builder.build());
    }
}

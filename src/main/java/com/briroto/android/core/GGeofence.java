package com.briroto.android.core;

/**
 * A circular area that is also a point and a data listener.
 */
public interface GGeofence extends GComparable, GLatLng, GDataListener
{
    /**
     * Radius value which defines the circular geofence area.
     * @return  Radius measured in meters.
     */
    public double getRadius();

    /**
     * Distance to the tracked device.
     * @return  Distance value in meters.
     */
    public double getDistanceMeters();

    /**
     * Returns identifier string for this geofence.
     * @return  Identifier string.
     */
    public String getId();
}

package com.briroto.android.core;

/**
 * Geographic location with additional information.
 */
public interface GLocation extends GLatLng
{
    /**
     * Whether accuracy value has been set on this object.
     * @return  True if accuracy value has been set, otherwise false.
     */
    public boolean hasAccuracy();

    /**
     * Whether altitude value has been set on this object.
     * @return  True if altitude value has been set, otherwise false.
     */
    public boolean hasAltitude();

    /**
     * Whether bearing value has been set on this object.
     * @return  True if bearing value has been set, otherwise false.
     */
    public boolean hasBearing();

    /**
     * Whether speed value has been set on this object.
     * @return  True if speed value has been set, otherwise false.
     */
    public boolean hasSpeed();

    /**
     * Whether vertical accuracy value has been set on this object.
     * @return  True if vertical accuracy value has been set, otherwise false.
     */
    public boolean hasVerticalAccuracy();

    /**
     * Whether horizontal accuracy value has been set on this object.
     * @return  True if horizontal accuracy value has been set, otherwise false.
     */
    public boolean hasHorizontalAccuracy();

    /**
     * Whether time value has been set on this object.
     * @return  True if time value has been set, otherwise false.
     */
    public boolean hasTime();

    /**
     * Provider value defined on this location object.
     * @return  Provider that determined this location.
     */
    public int getProvider();

    /**
     * How far the location can be from the true location.
     * @return  The accuracy radius measured in meters.
     */
    public float getAccuracy();

    /**
     * Bearing is the direction in which device is traveling.
     * @return  The bearing in degrees.
     */
    public float getBearing();

    /**
     * Speed of the device.
     * @return  The speed in meters/second at the time the measurement was made.
     */
    public float getSpeed();

    /**
     * Altitude of the location.
     * @return  The altitude measured in meters.
     */
    public float getAltitude();

    /**
     * How far the altitude can be from the actual altitude.
     * @return  The altitude accuracy measured in meters.
     */
    public float getVerticalAccuracy();

    /**
     * Time of this location in milliseconds.
     * @return  The time of this location in milliseconds.
     */
    public long getTime();

    /**
     * Returns a copy of this object, preserving all its internal parameters.
     * @return	Copy of the geographic object.
     */
    public GLocation copy();

    /**
     * Calculate the distance in meters between this object and the passed in coordinate.
     * @param   c    Second point to use in computation.
     *
     * @return  Distance in meters between the objects.
     */
    public float distanceTo(final GLatLng c);

    /**
     * Calculate the bearing in degrees between this object and the passed in coordinate.
     * @param   c    Second point to use in computation.
     *
     * @return  Bearing in degrees.
     */
    public float bearingTo(final GLatLng c);

}

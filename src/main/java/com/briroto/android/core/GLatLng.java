package com.briroto.android.core;

/**
 * Type of a geographic latitude/longitude object.
 */
public interface GLatLng extends GCommon
{
    /**
     * Whether latitude and longitude value has been set on this object.
     * @return  True if latitude/longitude value is set.
     */
    public boolean hasLocation();

    /**
     * This objects position latitude measured in degrees.
     * @return  The latitude in degrees.
     */
    public double getLatitude();

    /**
     * This objects position longitude measured in degrees.
     * @return  The longitude in degrees.
     */
    public double getLongitude();

    /**
     * Latitude measured in degrees (multiplied by 1E6).
     * @return latitude measured in degrees (multiplied by 1E6)
     */
    public int getLatitudeE6();

    /**
     * Longitude measured in degrees (multiplied by 1E6).
     * @return longitude measured in degrees (multiplied by 1E6)
     */
    public int getLongitudeE6();
}

/*
 * Holds one location fix and supplies the spherical geometry behind it. Missing values use
 * sentinels: NaN for coordinates and float fields, -1 for time and source, and each has method
 * tests its own sentinel. Static helpers validate coordinates given in degrees, float degrees or
 * millionths, and compute great-circle distance and initial bearing; the instance distanceTo and
 * bearingTo feed them this point's fields. equals and hashCode use the same four values, and
 * writeTo and readFrom persist a subset under short keys.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

public class TrackPoint implements LocationFix
{
    /**
     * A default point holds only sentinels, so every has method returns false.
     */
    public TrackPoint()
    {
        latitude = NaN;
        longitude = NaN;
        source = -1;
        altitude = java.lang.Float.NaN;
        bearing = java.lang.Float.NaN;
        speed = java.lang.Float.NaN;
        accuracy = java.lang.Float.NaN;
        verticalAccuracy = java.lang.Float.NaN;
        time = -1;
    }

    /**
     * source is always -1 here; callers set the public field when they need it.
     */
    public TrackPoint(long time, double latitude, double longitude, float speed,
                      float bearing, float altitude, float accuracy, float verticalAccuracy)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = -1;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.time = time;
    }

    public static boolean floatsEqual(float f1, float f2)
    {
        // Java's NaN never equals itself, so two missing values are matched explicitly.
        return (java.lang.Float.isNaN(f1) && java.lang.Float.isNaN(f2)) || (f1 == f2);
    }

    public static boolean isValidCoordinate(double latitude, double longitude)
    {
        if (java.lang.Double.isNaN(latitude) || java.lang.Double.isNaN(longitude))
        {
            return false;
        }

        // The exact point 0,0 is treated as an empty fix, not as a location.
        if ((latitude == 0) && (longitude == 0))
        {
            return false;
        }

        return ((latitude >= FIXVAL_MIN_LATITUDE) && (latitude <= FIXVAL_MAX_LATITUDE) && (longitude >= FIXVAL_MIN_LONGITUDE) && (longitude <= FIXVAL_MAX_LONGITUDE));
    }

    /**
     * Same checks as isValidCoordinate, applied to float inputs.
     */
    public static boolean isValidFloatCoordinate(float latitude, float longitude)
    {
        if (java.lang.Float.isNaN(latitude) || java.lang.Float.isNaN(longitude))
        {
            return false;
        }
        if ((latitude == 0) && (longitude == 0))
        {
            return false;
        }
        return ((latitude >= FIXVAL_MIN_LATITUDE) && (latitude <= FIXVAL_MAX_LATITUDE) && (longitude >= FIXVAL_MIN_LONGITUDE) && (longitude <= FIXVAL_MAX_LONGITUDE));
    }

    public static boolean isValidE6Coordinate(int latitudeE6, int longitudeE6)
    {
        // Ints cannot be NaN, so only the 0,0 and range checks apply; the bounds are degrees times
        // a million, so 90 becomes 90000000.
        if ((latitudeE6 == 0) && (longitudeE6 == 0))
        {
            return false;
        }
        return ((latitudeE6 >= (FIXVAL_MIN_LATITUDE * 1E06)) && (latitudeE6 <= (FIXVAL_MAX_LATITUDE * 1E06)) && (longitudeE6 >= (FIXVAL_MIN_LONGITUDE * 1E06)) && (longitudeE6 <= (FIXVAL_MAX_LONGITUDE * 1E06)));
    }

    /**
     * Takes degrees and returns meters along a sphere.
     */
    public static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2)
    {
        // Convert the latitudes and longitudes to radians
        latitude1 *= DEGREES_TO_RADIANS;
        longitude1 *= DEGREES_TO_RADIANS;
        latitude2 *= DEGREES_TO_RADIANS;
        longitude2 *= DEGREES_TO_RADIANS;

        // Return the resulting distance in meters
        return EARTH_RADIUS_WORLD * angularDistance(latitude1, longitude1, latitude2, longitude2);
    }

    public static double angularDistance(double lat1, double lng1, double lat2, double lng2)
    {
        // Spherical law of cosines gives the cosine of the central angle between the points.
        double dist = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng1 - lng2);
        // Rounding can push the cosine slightly outside -1..1, where acos would return NaN;
        // clamping keeps identical points at a distance of 0.
        if (dist < -1)
        {
            dist = -1;
        }
        if (dist > 1)
        {
            dist = 1;
        }
        dist = Math.acos(dist);
        // NaN inputs pass the clamp, since comparisons with NaN are false, and end here as a
        // distance of 0.
        if (java.lang.Double.isNaN(dist))
        {
            dist = 0.0;
        }
        return dist;
    }

    public static double bearingTo(double latitude1, double longitude1, double latitude2, double longitude2)
    {
        // Convert the latitudes and longitudes to radians
        latitude1 *= DEGREES_TO_RADIANS;
        longitude1 *= DEGREES_TO_RADIANS;
        latitude2 *= DEGREES_TO_RADIANS;
        longitude2 *= DEGREES_TO_RADIANS;

        // Compute the bearing
        double bearing = initialBearing(latitude1, longitude1, latitude2, longitude2) * RADIANS_TO_DEGREES;
        // Maps atan2's -180..180 result onto 0..360 while keeping the fraction: -90.5 gives
        // (-90+360)%360 = 270, plus -0.5, which is 269.5.
        bearing = (((int) bearing + 360) % 360) + (bearing - (int) bearing);

        // Return the bearing in degrees
        return bearing;
    }

    public static double initialBearing(double lat1, double lng1, double lat2, double lng2)
    {
        // Forward azimuth in radians, measured clockwise from north.
        return Math.atan2(Math.sin(lng2 - lng1) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
    }

    @Override
    public boolean hasLocation()
    {
        // 0,0 and out-of-range values count as no location.
        return isValidCoordinate(latitude, longitude);
    }

    @Override
    public boolean hasAccuracy()
    {
        return (-1 != source);
    }

    @Override
    public boolean hasAltitude()
    {
        return !Float.isNaN(altitude);
    }

    @Override
    public boolean hasBearing()
    {
        return !Float.isNaN(bearing);
    }

    @Override
    public boolean hasSpeed()
    {
        return !Float.isNaN(speed);
    }

    @Override
    public boolean hasVerticalAccuracy()
    {
        return !Float.isNaN(verticalAccuracy);
    }

    @Override
    public boolean hasHorizontalAccuracy()
    {
        return !Float.isNaN(accuracy);
    }

    @Override
    public boolean hasTime()
    {
        return (-1 != time);
    }

    @Override
    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public int getLatitudeE6()
    {
        // Truncates toward zero, so 47.1234567 becomes 47123456.
        return (int) (latitude * 1E06);
    }

    @Override
    public int getLongitudeE6()
    {
        return (int) (longitude * 1E06);
    }

    @Override
    public int getProvider()
    {
        return source;
    }

    @Override
    public float getAltitude()
    {
        return altitude;
    }

    @Override
    public float getSpeed()
    {
        return speed;
    }

    @Override
    public float getBearing()
    {
        return bearing;
    }

    @Override
    public float getAccuracy()
    {
        return accuracy;
    }

    @Override
    public float getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    @Override
    public long getTime()
    {
        return time;
    }

    @Override
    public float distanceTo(GLatLng latlng)
    {
        return (float) distanceMeters(latitude, longitude, latlng.getLatitude(), latlng.getLongitude());
    }

    @Override
    public float bearingTo(GLatLng latlng)
    {
        return (float) bearingTo(latitude, longitude, latlng.getLatitude(), latlng.getLongitude());
    }

    @Override
    public GLocation copy()
    {
        // The copy keeps the eight constructor values, but source comes back as -1.
        return new TrackPoint(time, latitude, longitude, speed, bearing, altitude, accuracy, verticalAccuracy);
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setLatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setAltitude(float altitude)
    {
        this.altitude = altitude;
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public void setBearing(float bearing)
    {
        this.bearing = bearing;
    }

    public void setAccuracy(float accuracy)
    {
        this.accuracy = accuracy;
    }

    public void writeTo(GValue target, int options)
    {
        // Only latitude, longitude, bearing and time are written; speed, altitude, the accuracies
        // and source are not.
        target.put(Helpers.toKey("lt"), latitude);
        target.put(Helpers.toKey("ln"), longitude);
        target.put(Helpers.toKey("hd"), bearing);
        target.put(Helpers.toKey("ts"), time);
    }

    public void readFrom(GValue target)
    {
        latitude = target.getDouble(Helpers.toKey("lt"));
        longitude = target.getDouble(Helpers.toKey("ln"));
        // Mirrors writeTo; fields it does not read keep their current values.
        bearing = (float) target.getDouble(Helpers.toKey("hd"));
        time = target.getLong(Helpers.toKey("ts"));
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof TrackPoint))
        {
            return false;
        }
        TrackPoint point = (TrackPoint) object;

        // Coordinates compare at millionth-degree precision, so points that differ below that are
        // equal; accuracy compares with NaN matching NaN.
        return ((point.getTime() == this.getTime()) && (point.getLatitudeE6() == this.getLatitudeE6()) && (point.getLongitudeE6() == this.getLongitudeE6()) && (floatsEqual(point.getAccuracy(), this.getAccuracy())));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields, with the same E6 truncation, that equals compares.
        HashBuilder builder = new HashBuilder();

        builder.appendLong(this.getTime());
        builder.append(this.getLatitudeE6());
        builder.append(this.getLongitudeE6());
        builder.appendFloat(this.getAccuracy());

        return builder.getHash();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns copy, so no exception is thrown and source is not carried over.
        return this.copy();
    }

    /**
     * Fields are public and mutable; direct writes are equivalent to the setters, which only
     * assign.
     */
    public double latitude;
    public double longitude;
    public int source;
    public float altitude;
    public float bearing;
    public float speed;
    public float accuracy;
    public float verticalAccuracy;
    public long time;

    private static final double NaN = java.lang.Double.NaN;
    private static final double EARTH_RADIUS_WORLD = 6378137.0;
    private static final double DEGREES_TO_RADIANS = 0.0174532925;
    private static final double RADIANS_TO_DEGREES = 57.2957795;
    private static final double FIXVAL_MIN_LATITUDE = -90.0;
    private static final double FIXVAL_MAX_LATITUDE = 90.0;
    private static final double FIXVAL_MIN_LONGITUDE = -180.0;
    private static final double FIXVAL_MAX_LONGITUDE = 180.0;
}

/*
 * Holds a circular region, made of center, radius, a distance value and an optional id, plus
 * public tracking fields that callers update directly. Equality compares ids only, ignoring
 * position and radius. writeTo and readFrom exchange just the five core values under short keys,
 * with the id omitted when empty. The tracking fields are never serialized.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class Geofence implements GGeofence
{
    public Geofence(double lat, double lng, double radius, double distanceMeters, String id)
    {
        _latitude = lat;
        _longitude = lng;
        _radius = radius;
        _accuracy = distanceMeters;
        _pointId = id;

        // Tracking state starts at maximum values with both flags cleared, independent of anything
        // read later by readFrom.
        timestamp = Long.MAX_VALUE;
        bestAccuracy = Float.MAX_VALUE;
        bestDistance = Float.MAX_VALUE;
        stale = false;
        dirty = false;

        // initialize history data
        for  (int ii = 0; ii < HISTORY_SIZE; ++ii)
        {
            history[ii] = 0;
        }
    }

    // GGeofence
    public double getRadius() { return _radius; }
    /**
     * Returns the value stored from the constructor's distanceMeters argument.
     */
    public double getDistanceMeters() { return _accuracy; }
    public String getId() { return _pointId; }
    public boolean hasLocation() { return TrackPoint.isValidCoordinate(_latitude, _longitude); }
    public double getLatitude() { return _latitude; }
    public double getLongitude() { return _longitude; }
    /**
     * The cast truncates toward zero; for example 37.7749295 gives 37774929.
     */
    public int getLatitudeE6() { return (int)(_latitude * 1E6); }
    public int getLongitudeE6() { return (int)(_longitude * 1E6); }

    // GCommon
    public boolean isEqual(GCommon obj)
    {
        // Not null and id is the same
        Geofence other = (Geofence)obj;
        return ((null != other) && (Helpers.safeEquals(_pointId, other._pointId)));
    }

    public void writeTo(GValue map, int options)
    {
        map.put         (Helpers.staticString("lat"), _latitude);
        map.put         (Helpers.staticString("lng"), _longitude);
        map.put         (Helpers.staticString("rds"), _radius);
        map.put         (Helpers.staticString("acc"), _accuracy);
        if  (!Helpers.isEmpty(_pointId))
        {
            map.put     (Helpers.staticString("id"), _pointId);
        }
    }

    /**
     * Overwrites only the five core fields; timestamp, best values, flags and history keep their
     * current values.
     */
    public void readFrom(GValue map)
    {
        _latitude = map.getDouble(Helpers.staticString("lat"));
        _longitude = map.getDouble(Helpers.staticString("lng"));
        _radius = map.getDouble(Helpers.staticString("rds"));
        _accuracy = map.getDouble(Helpers.staticString("acc"));
        _pointId = map.getString(Helpers.staticString("id"));
    }

    public long timestamp;
    public float bestDistance;
    public float bestAccuracy;
    public boolean stale;
    public boolean dirty;

    /**
     * Eight history slots, zeroed by the constructor.
     */
    public static final int HISTORY_SIZE = 8;
    public long history[] = new long[HISTORY_SIZE];

    private double _latitude;
    private double _longitude;
    private double _radius;
    private double _accuracy;
    private String _pointId;
}

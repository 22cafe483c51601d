package com.briroto.android.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.net.DataNode;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TrackPoint;

/**
 * Pass creation of the platform specific objects to the core library via this
 * factory class. Call methods that start with create... to construct the
 * required specific object.
 */
public abstract class GFactory
{
    /**
     * Create a drawable using the passed in bitmap drawable.
     * @param   objBitmap   Bitmap drawable to create drawable from.
     * @return  Created drawable.
     */
    public static GDrawable createDrawable(final BitmapDrawable objBitmap)
    {
        // Every drawable comes from HalFactory, so the core layer holds no Android drawable code
        // of its own.
        return HalFactory.createDrawable(objBitmap);
    }

    /**
     * Create a drawable with the passed in string and size.
     * @param   strParam1   String data to create drawable from.
     * @param   nParam2     Size of the drawable.
     * @return  Created drawable.
     */
    public static GDrawable createDrawable(final String strParam1, final int nParam2)
    {
        return HalFactory.createDrawable(strParam1, nParam2);
    }

    /**
     * Create an object for persisted data, using the passed in context and name.
     * @param   objContext  Android context object to load data from.
     * @param   strName     Name that holds the data.
     * @return  Created object for persisted data.
     */
    public static GPendingValue createPendingValue(final Object objContext, final String strName)
    {
        // The context arrives as Object so callers need no Android types; anything other than a
        // Context fails the cast.
        return ObjectFactory.createPreferences((Context)objContext, strName);
    }

    /**
     * Return an empty value of the kind passed in: 1 an array, 2 an object. A number comes from
     * createLongValue or createDoubleValue; any other kind is written to JSON as nothing at all.
     * @param   nData   Kind of the value to create.
     * @return  Created value.
     */
    public static GValue createIntValue(final int nData)
    {
        // The value factories below all build a DataNode, chosen by overload from the argument
        // type; an int picks DataNode's kind constructor.
        return new DataNode(nData);
    }

    /**
     * Return a double/float value wrapper around the passed in data.
     * @param   dblData     Data to create value from.
     * @return  Created value.
     */
    public static GValue createDoubleValue(final double dblData)
    {
        return new DataNode(dblData);
    }

    /**
     * Return a long value wrapper around the passed in data.
     * @param   lData  Data to create value from.
     * @return  Created value.
     */
    public static GValue createLongValue(final long lData)
    {
        return new DataNode(lData);
    }

    /**
     * Return a boolean/toggle value wrapper around the passed in data.
     * @param   bData   Data to create value from.
     * @return  Created value.
     */
    public static GValue createBooleanValue(final boolean bData)
    {
        return new DataNode(bData);
    }

    /**
     * Return an string value wrapper around the passed in data.
     * @param   strData     Data to create value from.
     * @return  Created value.
     */
    public static GValue createStringValue(final String strData)
    {
        return new DataNode(strData);
    }

    /**
     * Create an empty object value.
     * @return  Created value.
     */
    public static GValue createObjectValue()
    {
        // Kind 2 is the map kind, so the node starts empty, ready to take named children.
        return new DataNode(2);
    }


    /**
     * Create a new location request with the passed in settings.
     * @param   nInterval           Interval in milliseconds.
     * @param   nMode               Provider mode.
     * @param   nSource             Location source.
     * @param   nPriority           Interval priority.
     * @param   dblMinDistance      Minimum distance in meters.
     * @param   nMaxAge             Maximum age of location in milliseconds.
     *
     * @return  Created request.
     */
    public static GLocationRequest createLocationRequest(final int nInterval,
                                                         final int nMode,
                                                         final int nSource,
                                                         final int nPriority,
                                                         final double dblMinDistance,
                                                         final int nMaxAge)
    {
        // The arguments pass through in the same order they are given.
        return ObjectFactory.createTrackingSettings(nInterval,
                                                           nMode,
                                                           nSource,
                                                           nPriority,
                                                           dblMinDistance,
                                                           nMaxAge);
    }

    /**
     * Not supported on this platform; always returns null.
     * @return  Always null.
     */
    public static GLocationRequest createEmptyRequest(final int nInterval,
                                                         final double dblMinDistance,
                                                         final double dblMinAccuracy,
                                                         final int nMaxAge,
                                                         final boolean fMatchingProviders)
    {
        // Callers must allow for null, since this factory never builds a request.
        return null;
    }

    /**
     * Create a new location object with the passed in settings.
     * @param   nGpsTime    Time of the location in milliseconds.
     * @param   dblLat      Latitude measured in degrees.
     * @param   dblLon      Longitude measured in degrees.
     * @param   flHAccuracy Horizontal accuracy.
     * @param   flAltitude  Altitude measured in meters.
     * @param   flBearing   Bearing direction measured in degrees.
     * @param   flSpeed     Speed measured in meters per second.
     * @param   flVAccuracy Vertical accuracy.
     *
     * @return  Created location.
     */
    public static GLocation createLocation(final long nGpsTime,
                                              final double dblLat,
                                              final double dblLon,
                                              final float flHAccuracy,
                                              final float flAltitude,
                                              final float flBearing,
                                              final float flSpeed,
                                              final float flVAccuracy)
    {
        return new TrackPoint(nGpsTime, dblLat, dblLon, flHAccuracy, flAltitude, flBearing, flSpeed, flVAccuracy);
    }

    /**
     * Create a location object at the passed in latitude, longitude coordinate.
     * Time is zero and all other values are unset (NaN).
     * @param   dblLat      Latitude measured in degrees.
     * @param   dblLon      Longitude measured in degrees.
     *
     * @return  Created location.
     */
    public static GLocation createLocationAt(final double dblLat, final double dblLon)
    {
        // NaN marks every optional field as unset and a time of 0 marks no time, for example
        // createLocationAt(47.6, -122.3).
        return new TrackPoint(0L, dblLat, dblLon, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    /**
     * Create a new geofence object with the passed in settings.
     * @param   dblLat      Latitude measured in degrees.
     * @param   dblLon      Longitude measured in degrees.
     * @param   dblRadius   Radius measured in meters.
     * @param   strId       Identifier string for this geofence.
     *
     * @return  Created geofence.
     */
    public static GGeofence createGeofence(final double dblLat,
                                           final double dblLon,
                                           final double dblRadius,
                                           final String strId)
    {
        // The geofence is built by ObjectFactory.createGeofence from centre, radius and id.
        return ObjectFactory.createGeofence(dblLat, dblLon, dblRadius, strId);
    }

    /**
     * Create a location service, using the passed in Android specific context object.
     * @param   objContext  Android context object to create service with.
     *
     * @return  Created service.
     */
    public static GLocationService createLocationService(final Object objContext)
    {
        // Same cast rule as createPendingValue: the argument must be an Android Context.
        return HalFactory.createLocationService((Context)objContext);
    }

    /**
     * Returns a string constant that identifies the platform the library is running on.
     */
    public static String getPlatformName()
    {
        return DeviceInfo.getPlatform();
    }

    /**
     * Create and return a new array type container for objects.
     */
    public static GVector<Object> createArray()
    {
        // Each call returns a new, separate container.
        return new GVector<Object>();
    }

    /**
     * Returns the input unchanged, null included.
     */
    public static String identity(final String strInput)
    {
        return strInput;
    }

    /**
     * Each call returns a new, empty queue.
     */
    public static GList<Object> createQueue()
    {
        return new GList<Object>();
    }
}

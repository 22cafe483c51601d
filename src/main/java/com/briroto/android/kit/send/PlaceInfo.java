package com.briroto.android.kit.send;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.TrackPoint;

/**
 * Place information.
 */
public class PlaceInfo
{
    /**
     * Latitude.
     */
    public double latitude;

    /**
     * Longitude.
     */
    public double longitude;

    /**
     * Address.
     */
    public String address;


    /**
     * Create instance with specified latitude / longitude and name.
     *
     * @param latitude   Latitude.
     * @param longitude  Longitude.
     * @param name      Name.
     */
    public PlaceInfo(double latitude, double longitude, String name)
    {
        // Coordinates default to NaN, so an invalid pair leaves the place without a location.
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
        if (TrackPoint.isValidCoordinate(latitude, longitude))
        {
            this.latitude = latitude;
            this.longitude = longitude;
        }
        // An empty name leaves the field null, and the changed flag stays false.
        if (!Helpers.isEmpty(name))
        {
            this.name = name;
        }
    }

    /**
     * Create instance from existing instance of GPlace.
     *
     * @param place  GPlace instance to clone.
     */
    public PlaceInfo(GPlace place)
    {
        // Address is copied as is, with no empty check, unlike the name.
        this(place.getLatitude(), place.getLongitude(), place.getName());
        this.address = place.getAddress();
    }

    /**
     * Getter function for change in name property.
     *
     * @return  True if name has been set to a different value, false otherwise.
     */
    public boolean hasNameChanged()
    {
        // Once set, the flag stays true, even if the name is later set back to its first value.
        return changed;
    }

    /**
     * Getter function for name property.
     *
     * @return  The name for the place.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Setter function for name property.
     *
     * @param name  The name for the place.
     */
    public void setName(String name)
    {
        // Setting the same name again, null included, does not mark a change.
        if (!Helpers.safeEquals(this.name, name))
        {
            changed = true;
        }
        this.name = name;
    }

    /**
     * Create GPlace instance describing this place.
     *
     * @return  GPlace instance describing this place.
     */
    public GPlace toGPlace()
    {
        // Without a valid location this returns null rather than a place built from the name
        // alone.
        return (hasLocation()) ? BrirotoFactory.createPlace(latitude, longitude, name) : null;
    }

    /**
     * Check if place has location.
     *
     * @return  True if place has location, false otherwise.
     */
    public boolean hasLocation()
    {
        return TrackPoint.isValidCoordinate(latitude, longitude);
    }

    private String name;
    private boolean changed = false;
}

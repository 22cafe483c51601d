package com.briroto.android.kit.send;

import com.briroto.android.api.Place;

/**
 * One row of the destination list: a header, a recent place, a contact address or a search
 * result. Coordinates are NaN when unknown; distanceMeters and verticalDistance (the bearing) stay
 * NaN until DestinationFragment computes them.
 */
abstract class Destination
{
    DestinationSource source = DestinationSource.UNKNOWN;
    float distanceMeters = Float.NaN;
    float verticalDistance = Float.NaN;
    /** Selecting the row leaves the destination screen at once. */
    boolean closeOnSelect;

    protected abstract String getName();

    protected String getExtraInfo()
    {
        return null;
    }

    protected double getLatitude()
    {
        return Double.NaN;
    }

    protected double getLongitude()
    {
        return Double.NaN;
    }

    /**
     * Receives the place that geocoding found for this row. Rows without an address to geocode
     * (headers) have nothing to update.
     */
    protected void setPlace(Place place)
    {
    }
}

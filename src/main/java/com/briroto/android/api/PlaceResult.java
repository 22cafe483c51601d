package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A PlaceResult holds the places found for a PlaceInfo.
 *
 */
public interface PlaceResult extends GCommon
{
    /**
     * List of places associated with this place result.
     *
     * @return array of places
     */
    public GArray<Place> getPlaces();

    /**
     * Gets the PlaceInfo object this information was based upon.
     *
     * @return place info
     */
    public PlaceInfo getParams();
}

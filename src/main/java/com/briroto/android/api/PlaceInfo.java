package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * PlaceInfo is a container holding an opaque object, the latLng of
 * the associated place and a unique place key.
 *
 */
public interface PlaceInfo extends GCommon
{
    /**
     * Gets the unique key for this place.
     *
     * @return key of place
     */
    public String getQuery();

    /**
     * Gets the location for this place.
     *
     * @return location of place
     */
    public GLatLng getLocation();

    /**
     * Gets the opaque data for this place.
     *
     * @return data of place
     */
    public Object getData();
}

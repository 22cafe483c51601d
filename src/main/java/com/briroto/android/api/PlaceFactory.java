package com.briroto.android.api;

import com.briroto.android.core.GLatLng;

/**
 * PlaceFactory creates PlaceInfo objects.
 *
 */
public interface PlaceFactory extends Listenable
{
    /**
     * Create a PlaceInfo object at the given location with the provided information.
     *
     * @param key Unique identifier for target place.
     * @param location Location of target place.
     * @param info Opaque data for target place.
     * @return the place info
     */
    public PlaceInfo search(String key, GLatLng location, Object info);
}

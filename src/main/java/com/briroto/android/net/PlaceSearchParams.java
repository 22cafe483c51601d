/*
 * Carries the inputs of one place search: the free-text query, the center sent as the location
 * parameter, and a caller object that getData hands back unchanged so a reply can be matched to
 * its request.
 */
package com.briroto.android.net;

import com.briroto.android.api.PlaceInfo;
import com.briroto.android.core.GLatLng;

class PlaceSearchParams implements PlaceInfo
{
    public PlaceSearchParams(String query, GLatLng center, Object tag)
    {
        // Initialize
        _query = query;
        _center = center;
        _tag = tag;
    }

    // Place search params
    public String getQuery()
    {
        return _query;
    }

    // Place search params
    public GLatLng getLocation()
    {
        return _center;
    }

    // Place search params
    public Object getData()
    {
        return _tag;
    }

    private String _query;
    private GLatLng _center;
    private Object _tag;
}

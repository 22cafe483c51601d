/*
 * Pairs the places found by a search with the PlaceInfo that requested them, so a resolver
 * callback can tell which query the list answers; both are returned as passed in.
 */
package com.briroto.android.net;

import com.briroto.android.api.Place;
import com.briroto.android.api.PlaceInfo;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.core.GArray;

class PlaceSearchResult implements PlaceResult
{
    public PlaceSearchResult(GArray<Place> results, PlaceInfo params)
    {
        // Save params
        _results = results;
        _params = params;
    }

    @Override
    public GArray<Place> getPlaces()
    {
        return _results;
    }

    @Override
    public PlaceInfo getParams()
    {
        return _params;
    }

    private GArray<Place> _results;
    private PlaceInfo _params;
}

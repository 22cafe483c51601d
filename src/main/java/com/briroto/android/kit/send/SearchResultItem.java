package com.briroto.android.kit.send;

import com.briroto.android.api.Place;

/**
 * This is a class for holding the basics of each search result item.
 */
class SearchResultItem
{
    /**
     * Initializes a new instance of a SearchResultItem object.
     * 
     * @param place  The destination place associated with this search result item.
     */
    SearchResultItem(Place place)
    {
        this.place = place;
    }
    
    // Instance elements.
    Place place;
    /**
     * NaN means "not yet computed", and the adapter hides the distance text while this is NaN.
     */
    float distanceMeters = Float.NaN;
    float verticalDistance = Float.NaN;
}

package com.briroto.android.kit.send;

import com.briroto.android.api.Place;
import com.briroto.android.core.GLatLng;

/**
 * A result of the map search for the typed query; it carries its own coordinates, so selecting it
 * closes the destination screen.
 */
class SearchPlaceDestination extends Destination
{
    private Place place;

    SearchPlaceDestination(Place place)
    {
        super();
        this.place = place;
        this.closeOnSelect = true;
        this.source = DestinationSource.SEARCH_MAP;
    }

    @Override
    protected String getName()
    {
        return place.getName();
    }

    @Override
    protected String getExtraInfo()
    {
        return SendUtils.normalizeText(place.getAddress());
    }

    @Override
    protected double getLatitude()
    {
        GLatLng latLng = place.getLocation();
        return ((null != latLng) && latLng.hasLocation()) ? latLng.getLatitude() : Double.NaN;
    }

    @Override
    protected double getLongitude()
    {
        GLatLng latLng = place.getLocation();
        return ((null != latLng) && latLng.hasLocation()) ? latLng.getLongitude() : Double.NaN;
    }

    @Override
    protected void setPlace(Place place)
    {
        this.place = place;
    }
}

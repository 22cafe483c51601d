package com.briroto.android.kit.send;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Place;
import com.briroto.android.core.GLatLng;

/**
 * A stored place (a recent place, or the destination already in the share request). A place found
 * later by geocoding replaces the stored coordinates.
 */
class PlaceDestination extends Destination
{
    private GPlace place;
    private Place resolvedPlace;

    PlaceDestination(GPlace place, Place resolvedPlace, boolean closeOnSelect, DestinationSource source)
    {
        super();
        this.place = place;
        this.resolvedPlace = resolvedPlace;
        this.closeOnSelect = closeOnSelect;
        this.source = source;
    }

    @Override
    protected String getName()
    {
        return (null != resolvedPlace) ? resolvedPlace.getName() : place.getName();
    }

    @Override
    protected String getExtraInfo()
    {
        return SendUtils.normalizeText((null != resolvedPlace) ? resolvedPlace.getAddress() : place.getAddress());
    }

    @Override
    protected double getLatitude()
    {
        GLatLng latLng = getLatLng();
        return ((null != latLng) && latLng.hasLocation()) ? latLng.getLatitude() : Double.NaN;
    }

    @Override
    protected double getLongitude()
    {
        GLatLng latLng = getLatLng();
        return ((null != latLng) && latLng.hasLocation()) ? latLng.getLongitude() : Double.NaN;
    }

    @Override
    protected void setPlace(Place place)
    {
        resolvedPlace = place;
    }

    private GLatLng getLatLng()
    {
        return (null != resolvedPlace) ? resolvedPlace.getLocation() : place;
    }
}

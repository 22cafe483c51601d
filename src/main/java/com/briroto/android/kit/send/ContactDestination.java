/*
 * Wraps one address of a contact as a selectable destination, built per address by the fragment's
 * contact search. Its name and extra info come from the contact and address; its coordinates stay
 * NaN until setPlace stores the place found by geocoding the address text.
 */
package com.briroto.android.kit.send;

import com.briroto.android.api.Place;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.PlaceInfo;
import com.briroto.android.net.PersonEntry;

class ContactDestination extends Destination
{
    private PlaceInfo contactAddress;
    private PersonEntry contact;
    private Place resolvedPlace;

    ContactDestination(PlaceInfo contactAddress, PersonEntry ticket)
    {
        super();
        this.contactAddress = contactAddress;
        this.contact = ticket;
        source = DestinationSource.SEARCH_CONTACT;
    }

    @Override
    protected String getName()
    {
        // Pull out the address label
        String address = contactAddress.getLabel();
        // For contact "Ann" with label "Home" this gives "Ann (Home)"; an empty label gives just
        // "Ann".
        return SendUtils.normalizeText(contact.getName()) + (Helpers.isEmpty(address) ? "" : (" (" + address + ")"));
    }

    @Override
    protected String getExtraInfo()
    {
        return SendUtils.normalizeText(contactAddress.getAddress());
    }

    @Override
    protected double getLatitude()
    {
        // NaN never compares equal, so the adapter cannot mark an unresolved row checked by
        // coordinates.
        return (null == resolvedPlace) ? Double.NaN : resolvedPlace.getLocation().getLatitude();
    }

    @Override
    protected double getLongitude()
    {
        return (null == resolvedPlace) ? Double.NaN : resolvedPlace.getLocation().getLongitude();
    }

    @Override
    protected void setPlace(Place place)
    {
        // Called once geocoding resolves; later coordinate reads use this place.
        resolvedPlace = place;
    }
}

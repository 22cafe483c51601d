/*
 * Stores one place from a search reply and serves it through the Place interface; each getter
 * returns the value passed to the constructor, except getName, which builds a coordinate-based
 * name when none was given.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Place;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class PlaceResult implements Place
{
    public PlaceResult(GLatLng latLng, String name, String address, String url, ImageSource icon, GVector<String> phoneTypes, GVector<String> phoneNumbers)
    {
        // Save stuff
        _location = latLng;
        _name = name;
        _address = address;
        _url = url;
        _icon = icon;
        _phoneTypes = phoneTypes;
        _phoneNumbers = phoneNumbers;
    }

    // Place
    public GLatLng getLocation()
    {
        return _location;
    }

    // Place
    public String getName()
    {
        // Check name
        if (Helpers.isEmpty(_name))
        {
            // There is nothing, so create a text name from the lat, lng
            StringBuilder builder = new StringBuilder(64);
            // Without a location there are no coordinates to show, so a fixed placeholder name is
            // used instead.
            if (null == _location)
            {
                builder.append("no name");
            }
            else
            {
                builder.append(_location.getLatitude());
                builder.append(", ");
                builder.append(_location.getLongitude());
            }
            // The built text is written back into _name, so it is built only on the first call; a
            // place at 1.5, 2.0 with no name returns "1.5, 2.0" from then on.
            _name = builder.toString();
        }
        return _name;
    }

    // Place
    public String getAddress()
    {
        return _address;
    }

    // Place
    public String getUrl()
    {
        return _url;
    }

    // Place
    public ImageSource getIcon()
    {
        return _icon;
    }

    // Place
    public GArray<String> getTags()
    {
        // Tags are the phone type labels, index-aligned with getPhones; in results built by
        // PlaceSearchRequest both are null when the reply listed no phone numbers.
        return _phoneTypes;
    }

    // Place
    public GArray<String> getPhones()
    {
        return _phoneNumbers;
    }

    private GLatLng _location;
    private String _name;
    private String _address;
    private String _url;
    private ImageSource _icon;
    private GVector<String> _phoneTypes;
    private GVector<String> _phoneNumbers;
}

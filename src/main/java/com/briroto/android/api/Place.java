package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * Structure holding details about a location.
 *
 */
public interface Place extends GCommon
{
    /**
     * Access the location associated with this place.
     *
     * @return location
     */
    public GLatLng getLocation();

    /**
     * Access the name associated with this place.
     *
     * @return name
     */
    public String getName();

    /**
     * Access the address associated with this place.
     *
     * @return address
     */
    public String getAddress();

    /**
     * Access the URL associated with this place.
     *
     * @return URL
     */
    public String getUrl();

    /**
     * Access the icon associated with this place.
     *
     * @return icon source
     */
    public ImageSource getIcon();

    /**
     * Access the phone numbers associated with this place.
     *
     * @return numbers
     */
    public GArray<String> getPhones();

    /**
     * Access the tags associated with this place.
     *
     * @return tags
     */
    public GArray<String> getTags();
}

package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GLatLng;

/**
 * Encapsulation for details about a location. At the most basic level a place is simply just
 * latitude/longitude coordinates. When available, a place may also have a name and address.
 *
 */
public interface GPlace extends GComparable, GLatLng
{
    /**
     * Gets the name for this place.
     *
     * @return name of place
     */
    public String getName();

    /**
     * Gets the address for this place.
     *
     * @return address of place
     */
    public String getAddress();

    /**
     * Create an exact copy of this place.
     *
     * @return copy of place
     */
    public GPlace clone();

}

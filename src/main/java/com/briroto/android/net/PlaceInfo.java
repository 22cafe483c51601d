package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Read-only description of a place: type, subtype, label, address and details.
 */
public interface PlaceInfo
    extends GCommon
{
    //-------------------------------------

    public int getType();

    public int getSubtype();

    public String getLabel();

    //-------------------------------------

    public String getAddress();

    public String getNormalizedAddress();

    //-------------------------------------
}

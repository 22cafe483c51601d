package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

public interface PlaceListener extends GCommon
{
    /**
     * Delivers the held event to its listener for the given session.
     */
    public void dispatch(Session session);
}

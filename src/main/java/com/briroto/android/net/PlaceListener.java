package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

public interface PlaceListener extends GCommon
{
    /**
     * The listener is bound to a session after construction.
     */
    public void setSession(Session session);
}

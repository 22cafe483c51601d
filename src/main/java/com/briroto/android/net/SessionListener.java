package com.briroto.android.net;

import com.briroto.android.core.GCommon;

public interface SessionListener extends GCommon 
{
    /**
     * Reports a session the manager now holds.
     */
    public void onSessionAdded(TicketSession2 session);

    public void onSessionRemoved(TicketSession2 session);
}

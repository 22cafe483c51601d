package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;

/**
 * Read-only view of one arrival: title, timing, location and its invites and ticket.
 */
public interface ArrivalInfo
        extends GCommon
{
    //-------------------------------------

    public String getTitle();

    public boolean isAllDay();

    //-------------------------------------

    public long getStartTime();

    public String getLocation();

    //-------------------------------------

    public Invite2 getOwner();

    /**
     * getInvite returns one invite; this returns all of them.
     */
    public GArray<Invite2> getInvites();

    public Ticket toBrirotoEvent();

    //-------------------------------------
}

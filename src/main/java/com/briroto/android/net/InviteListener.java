package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

public interface InviteListener extends GCommon 
{
    /**
     * Callback method on loading tickets.
     * 
     * @param tickets set of tickets
     */
    public void setTickets(GVector<PersonEntry> tickets);
}

package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.GCommon;

/**
 * Contact interface.
 */
public interface Contact extends GCommon
{
    /**
     * Read-only view of a contact and its ticket.
     */
    public String getName();
    public String getAddress();
    public int getType();
    public Ticket getTicket();
}

/*
 * Callbacks for a ticket being updated or removed, each with its invite, and for a full reset.
 */
package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GCommon;

public interface TicketObserver extends GCommon
{
    public void onTicketUpdated(Ticket ticket, Invite2 invite);
    public void onTicketRemoved(Ticket ticket, Invite2 invite);
    public void onReset();
}

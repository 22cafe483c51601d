package com.briroto.android.net;

import com.briroto.android.api.Roster;
import com.briroto.android.api.Invite2;

/**
 * A roster that can resolve ticket entries and prepare invites for a share target.
 */
public interface HandoffProvider
    extends Roster
{
    /**
     * Set up the provider.
     *
     * @param host The application context.
     */
    public void start(AppContext host);

    /**
     * Stop the provider.
     */
    public void stop();

    /**
     * @param entry The entry to resolve.
     */
    public Person resolve(TicketEntry entry);

    //--------------------------------
    // Share Target operations

    public boolean prepareInvite(com.briroto.android.api.Ticket ticket, Invite2 invite);
}

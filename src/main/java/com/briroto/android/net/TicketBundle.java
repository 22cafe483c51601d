package com.briroto.android.net;

import com.briroto.android.api.Sample;
import com.briroto.android.api.Tracker;
import com.briroto.android.api.Member;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * Pairs an account with its ticket samples. The vector is returned directly as the ticket array.
 */
class TicketBundle implements Tracker
{
    /**
     *  Constructs a bundle of tickets.
     */
    public TicketBundle(Member account, GVector<Sample> tickets)
    {
        // Store parameters.
        mAccount = account;
        mTickets = tickets;
    }

    /**
     * {@inheritDoc}
     */
    public Member getAccount()
    {
        return mAccount;
    }

    /**
     * {@inheritDoc}
     */
    public GArray<Sample> getTickets()
    {
        return mTickets;
    }

    // Core data.
    private Member mAccount;
    private GVector<Sample> mTickets;
}

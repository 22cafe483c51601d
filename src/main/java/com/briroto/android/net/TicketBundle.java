package com.briroto.android.net;

import com.briroto.android.api.Sample;
import com.briroto.android.api.Tracker;
import com.briroto.android.api.User;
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
    public TicketBundle(User account, GVector<Sample> tickets)
    {
        // Store parameters.
        mAccount = account;
        mTickets = tickets;
    }

    /**
     * {@inheritDoc}
     */
    public User getAccount()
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
    private User mAccount;
    private GVector<Sample> mTickets;
}

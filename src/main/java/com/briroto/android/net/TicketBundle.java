package com.briroto.android.net;

import com.briroto.android.api.Sample;
import com.briroto.android.api.Tracker;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * Pairs a ticket with its samples. The vector is returned directly as the sample array.
 */
class TicketBundle implements Tracker
{
    /**
     *  Constructs a bundle of tickets.
     */
    public TicketBundle(Ticket account, GVector<Sample> tickets)
    {
        // Store parameters.
        mAccount = account;
        mTickets = tickets;
    }

    /**
     * {@inheritDoc}
     */
    public Ticket getTicket()
    {
        return mAccount;
    }

    /**
     * {@inheritDoc}
     */
    public GArray<Sample> getSamples()
    {
        return mTickets;
    }

    // Core data.
    private Ticket mAccount;
    private GVector<Sample> mTickets;
}

package com.briroto.android.net;

import com.briroto.android.hal.GVector;

/**
 * TicketSet interface.
 */
public interface TicketSet extends TicketCollection
{
    /**
     * setTickets replaces the set; appendTickets adds to it along with a count.
     */
    public void setTickets(GVector<PersonEntry> tickets);
    
    public void abort();

    public void appendTickets(GVector<PersonEntry> tickets, int count);
}

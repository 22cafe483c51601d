package com.briroto.android.net;

import com.briroto.android.hal.GVector;

/**
 * TicketSet interface.
 */
public interface TicketSet extends TicketCollection
{
    /**
     * setTickets searches a new set; setResults stores the results along with a count.
     */
    public void setTickets(GVector<PersonEntry> tickets);
    
    public void abort();

    public void setResults(GVector<PersonEntry> tickets, int count);
}

package com.briroto.android.net;

import com.briroto.android.api.EventSource;
import com.briroto.android.core.GArray;

/**
 * TicketCollection interface.
 */
public interface TicketCollection extends EventSource
{
    /**
     * Returns ticket collection.
     * 
     * @return ticket collection
     */
    public GArray<Ticket> getTickets();

    /**
     * Returns count value.
     * 
     * @return count value
     */
    public int getCount();
}

package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;

/**
 * TicketCollection interface.
 */
public interface TicketCollection extends Listenable
{
    /**
     * Returns ticket collection.
     * 
     * @return ticket collection
     */
    public GArray<PersonEntry> getTickets();

    /**
     * Returns count value.
     * 
     * @return count value
     */
    public int getCount();
}

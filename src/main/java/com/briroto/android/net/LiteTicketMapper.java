/*
 * Maps history tickets to their lite objects for BrirotoLiteImpl's MappedArray: convert casts each
 * element to Ticket and returns the GTicketLite stored on it under a fixed value key.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.lite.GTicketLite;

class LiteTicketMapper implements Transformer
{
    /************
     * INTERNAL *
     ************/
    
    LiteTicketMapper(BrirotoLiteImpl owner)
    {
        m_owner = owner;
    }

    public GTicketLite toLiteTicket(Ticket ticket)
    {
        return (GTicketLite) ticket.getValue(281474976714753L);
    }

    /***************
     * TRANSFORMER *
     ***************/

    @Override
    public Object convert(Object obj) {
        // An element that is not a Ticket makes this cast throw ClassCastException.
        return toLiteTicket((Ticket) obj);
    }

    /**********
     * PRIVATE *
     ***********/

    @SuppressWarnings("unused")
    final BrirotoLiteImpl m_owner;
}

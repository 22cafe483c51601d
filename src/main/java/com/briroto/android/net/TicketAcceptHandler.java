package com.briroto.android.net;

import com.briroto.android.core.GValue;

/**
 * Append request that, once it succeeds, also clears the ticket's local events.
 */
class TicketAcceptHandler extends TicketAppendRequest
{
    /**
     * @param ticket Ticket whose events are cleared once the request succeeds.
     */
    public TicketAcceptHandler(AppContext platform, TicketInternal ticket, GValue data)
    {
        super(platform, ticket.getId(), data);

        // Save parameters.
        this.ticket = ticket;
    }

    //==========================================================================
    // NetworkRequest Overloads ------------------------------------------------
    @Override
    public boolean handleResponse()
    {
        // Perform default processing.
        super.handleResponse();

        // Clear out all events.
        if (mResponse.label.equals("ok"))
        {
            ticket.clearEvents();
        }

        // We handled response successfully.
        return true;
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    protected TicketInternal ticket;
}

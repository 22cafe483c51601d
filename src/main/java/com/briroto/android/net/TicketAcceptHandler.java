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
        boolean handled = super.handleResponse();

        // Clear out all events.
        if (mResponse.label.equals("ok"))
        {
            ticket.clearEvents();
        }

        // Report the result of the default processing.
        return handled;
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    protected TicketInternal ticket;
}

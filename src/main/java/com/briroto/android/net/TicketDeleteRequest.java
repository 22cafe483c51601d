package com.briroto.android.net;

import com.briroto.android.api.Ticket;

/**
 * Deletes a ticket on the server; flag 128 is set when the request is built and flag 256 when it
 * completes.
 */
class TicketDeleteRequest extends BaseRequest
{
    /**
     * Deletes a specified ticket.
     *
     * @param ticket Ticket to use in deletion.
     */
    public TicketDeleteRequest(AppContext platform, Ticket ticket)
    {
        // Save parameters.
        this.platform = platform;
        this.ticket = (TicketInternal)ticket;
        this.ticket.hasFlag(128);
        response = new ResponseStatusHandler();
        parser = response;
    }

    //==========================================================================
    // NetworkRequest Overloads ------------------------------------------------
    @Override
    public boolean appendPath(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(ticket.getId());
        builder.append("/delete");
        // Returns false, unlike the create request, which returns true.
        return false;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        // Flag ticket to show that delete is complete (locally).
        ticket.hasFlag(256);

        // Persist the updated ticket if it is still attached.
        if (ticket.getListener() != null)
        {
            PlaceStore ticketStore = platform.getPlaceStore();
            ticketStore.persist(ticket);
        }
        return true;
    }

    @Override
    public void cancel()
    {
        response = new ResponseStatusHandler();
        parser = response;
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    private AppContext platform;
    private TicketInternal ticket;
    private ResponseStatusHandler response;
}

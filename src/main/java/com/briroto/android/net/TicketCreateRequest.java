package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

import java.util.Hashtable;

class TicketCreateRequest extends BaseRequest
{
    /**
     * Creates the specified ticket on the server.
     *
     * @param ticket Ticket to use in create request.
     */
    public TicketCreateRequest(AppContext platform, TicketInternal ticket)
    {
        // Save parameters.
        this.platform = platform;
        this.ticket = ticket;

        ticketStore = platform.getPlaceStore();
        duration = ticket.getDuration2();
        source = ticket.getSource();
        // The creation time marks the start of the window that shouldProcess checks against while
        // frozen.
        startTime = this.platform.getTime();
        response = new GetTicketResponse();
        parser = response;
    }

    //==========================================================================
    // Network Handler Overloads -----------------------------------------------
    @Override
    public boolean appendPath(StringBuilder builder)
    {
        builder.append("users/self/create_ticket?properties=true&duration=");
        builder.append(duration);
        if (!Helpers.isBlank(source))
        {
            builder.append("&source=");

            // Truncate source
            if (source.length() > 8)
                source = Helpers.substring(source, 0, 8);

            // URL-encode source
            builder.append(Helpers.urlEncode(source));
        }
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean needsAgentHeader()
    {
        return true;
    }

    @Override
    public boolean handleResponse()
    {
        // Check that response is valid. Need both a result and ticket.
        if (!response.label.equals("ok") || (response.ticketSet == null) || (Helpers.isBlank(response.ticketSet.ticket.getId())))
        {
            applyFlags(512);
            return false;
        }

        // Get the ticket data from response.
        TicketInternal tempTicket = response.ticketSet.ticket;
        int oldDuration = ticket.getDuration2();

        ticket.setAppId(tempTicket.getId());
        ticket.setStartTime(tempTicket.getStartTime());
        ticket.applyTimeOffset(tempTicket.getExpireTime(), true);
        ticket.attachDelegate(tempTicket.getIdentity());

        // Take over the events from the server's ticket.
        Hashtable ev = ticket.getEvents();
        ticket.setEvents(tempTicket.getEvents());
        ticketStore.sendTicketData(ticket, oldDuration, ev);
        return true;
    }

    //==========================================================================
    // RunnableTask Overloads --------------------------------------------------
    @Override
    public boolean shouldProcess(boolean freeze, int number)
    {
        // Only process request if ticket manager isn't frozen, or if actions are within the timeout window.
        return ((ticketStore.isFrozen() == false) || (platform.getTime() - startTime < ticketStore.getLimit()));
    }

    //==========================================================================
    // NetworkRequest Overloads ------------------------------------------------
    @Override
    public void cancel()
    {
        // Local cleanup.
        DiagLog.log(1, "[TicketCreate.cancel]");
        applyFlags(1024);
        // A fresh response object keeps a retry from reading stale parse state.
        response = new GetTicketResponse();
        parser = response;
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    private void applyFlags(int flags)
    {
        // Flag ticket with appropriate flags and save changes.
        if (!platform.isStarted())
        {
            return;
        }
        ticket.hasFlag(flags);
        ticket.dispatchEvent(platform, 4, 1048576, ticket);
        ticketStore.persist(ticket);
    }

    private AppContext platform;
    private TicketInternal ticket;
    private PlaceStore ticketStore;
    private GetTicketResponse response;
    private int duration;
    private long startTime;
    private String source;
}

/*
 * Asks the server to expire a ticket and applies the outcome locally. On "ok", a non-zero end time
 * from the reply becomes the ticket's end. On an incorrect_state error, the ticket's end is set
 * just before the host's current time, yet the request still reports failure.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;

class TicketExpireRequest extends BaseRequest
{
    public TicketExpireRequest(AppContext host, Ticket ticket) 
    {
        // Save off host
        this.host = host;

        // Take out reference to ticket for structure changes
        this.ticket = (TicketInternal)ticket;

        // Set up our parser callback
        this.response = new TicketExpireResponse();
        this.parser = this.response;
    }

    public boolean appendPath(StringBuilder sb)
    {
        sb.append("tickets/");
        sb.append(ticket.getId());
        sb.append("/expire");   
        return false;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    public boolean handleResponse()
    {
        if (this.response.label.equals("ok")) 
        {
            if (this.response.endTime != 0)
            {
                ticket.applyTimeOffset(this.response.endTime, true);
            }
            return true;
        } 
        else if (this.response.code.equals("incorrect_state"))
        {
            // For example, with host time 1000 the ticket's end becomes 999, one unit in the past.
            ticket.applyTimeOffset(this.host.getTime() - 1, true);
        }

        // Request failed
        return false;
    }

    public void cancel()
    {
        this.response = new TicketExpireResponse();
        this.parser = this.response;
    }

    private AppContext      host;
    private TicketInternal  ticket;
    private TicketExpireResponse response;
}

/*
 * Posts a set_ownership call for a ticket, carrying the session id as provider and the ticket data
 * in a JSON body that is built once and cached. The reply is parsed into a GetTicketResponse. On
 * "ok", the returned ticket is merged into the local one when that ticket has a listener. cancel
 * swaps in a fresh response so later parsing starts clean.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

class SetOwnershipRequest extends BaseRequest
{
    public SetOwnershipRequest(AppContext host, TicketInternal ticket, String sessionId, GValue data)
    {   
        // Save off host
        this.host = host;

        // Keep ticket
        this.ticket = ticket;

        // Save off ticketId
        this.ticketId = (null == ticket) ? null : ticket.getId();

        // Save off session id
        this.provider = sessionId;

        // Save off data
        this.data = data;

        // Set up our parser callback
        this.response = new GetTicketResponse();
        this.parser = this.response;
    }

    public boolean appendPath(StringBuilder sb)
    {
        sb.append("tickets/");
        sb.append(this.ticketId);
        // The query asks the server to include properties and invites in the returned ticket.
        sb.append("/set_ownership?properties=true&invites=true");
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getUrl()
    {
        // The body is built on the first call and reused afterward, so later changes to provider
        // or data are not reflected.
        if (!Helpers.isEmpty(this.cachedBody))
        {
            return this.cachedBody;
        }

        GValue node = new DataNode(2);
        node.put(Helpers.staticString("provider"), this.provider);
        node.putValue(Helpers.staticString("data"), this.data);
        
        this.cachedBody = JsonUtils.toJsonStringSized(node, 128);
        return this.cachedBody;
    }  

    public boolean handleResponse()
    {
        if (this.response.label.equals("ok")) 
        {
            if (null == this.ticket.getListener()) 
            {
                // The ticket has no listener, so there is nothing to update,
                // but the ownership change was still successful.
                return true; 
            }

            // The merge source is the ticket parsed from the reply, so the local ticket takes the
            // server's state after the change.
            this.ticket.mergeFrom(this.response.ticketSet.ticket, this.host, true, true);
            return true;
        }

        // Request failed
        return false;
    }

    public void cancel()
    {
        this.response = new GetTicketResponse();
        this.parser = this.response;
    }
   
    private String    cachedBody;

    protected AppContext host;
    private TicketInternal  ticket;
    private String    ticketId;
    private String    provider;
    private GValue    data;
    private GetTicketResponse response;
}

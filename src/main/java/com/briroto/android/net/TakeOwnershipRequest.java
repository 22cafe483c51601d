package com.briroto.android.net;

import com.briroto.android.api.Schedule;
import com.briroto.android.hal.Helpers;

/**
 * Takes ownership of a ticket, merges the server copy, then clears the ETA and travel mode on an
 * active ticket.
 */
class TakeOwnershipRequest extends BaseRequest
{
    public TakeOwnershipRequest(AppContext host, TicketInternal ticket)
    {
        // Save off host
        this.host = host;

        // Keep ticket
        this.ticket = ticket;

        // Save off ticketId
        this.ticketId = ticket.getId();

        // Set up our parser callback
        this.response = new GetTicketResponse();
        this.parser = this.response;
    }

    public boolean appendPath(StringBuilder sb)
    {
        sb.append("tickets/");
        sb.append(this.ticketId);
        sb.append("/take_ownership?properties=true&invites=true");
        return true;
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
            // The merge runs before the isOn check so that the check sees the server's state.
            this.ticket.mergeFrom(this.response.ticketSet.ticket, this.host, true, true);

            if (this.ticket.isOn())
            {
                // Clear any ETA
                if (this.ticket.getField(0, Helpers.staticString("eta")) != null)
                {
                    // Only fields that exist are reset, which avoids sending needless clears.
                    this.ticket.initialize(0, 0, 0, 0, null);
                }

                // Clear any travel mode
                if (this.ticket.getField(0, Helpers.staticString("travel_mode")) != null)
                {
                    this.ticket.removeMember((Schedule) null);
                }

                // Make sure we record the best time for this ticket
                PlaceStore placeStore = this.host.getPlaceStore();
                // latestTime is the newest view or create time among invites, worked out by
                // TicketListParser.
                placeStore.updateLastView(this.response.ticketSet.latestTime, true);

                placeStore.persist(this.ticket);
                // The ticket list is announced as changed only after the history has saved the
                // ticket's new ownership.
                this.host.getPlaceStore().onReset();
            }
            else
            {
                // Notify user that ticket state has locally changed
                this.ticket.dispatchEvent(this.host, 4, 33554432, this.ticket);
            }

            // Success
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

    private AppContext host;
    private TicketInternal ticket;
    private String ticketId;
    private GetTicketResponse response;
}

/*
 * Builds the JSON body of a create-request call for the current user from a ticket: duration
 * always, then end time, message, destination and the first invite, each only when present. The
 * constructor fixes the task id and three event codes and copies the recipient's message before
 * prepare runs. After a response the ticket is reset, given the recipient entry, and the base
 * share task's handling decides the result.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

class CreateTicketRequest extends ShareSendTask
{
    public CreateTicketRequest(AppContext session, TicketInternal tkt, TicketEntry recipient)
    {
        listener = tkt;
        taskId = 4;
        successEvent = 131072;
        errorEvent = 262144;
        failEvent = 524288;
        ticket = tkt;
        target = recipient;
        this.session = session;
        text = recipient.getMessage();
        prepare();
    }

    @Override
    public void appendServicePath(StringBuilder urlBuffer)
    {
        urlBuffer.append("users/self/create_request");
    }

    /**
     * Returns the request body rather than a URL; for example duration 600 with no end time,
     * message, destination or invites yields {"duration":600}.
     */
    @Override
    public String getUrl()
    {
        StringBuilder data = new StringBuilder(256);

        data.append("{\"duration\":");
        data.append(ticket.getDuration2());

        long endTime = ticket.getExpireTime();
        // Zero means no end time, so the key is omitted.
        if  (0 != endTime)
        {
            data.append(",\"end_time\":");
            data.append(endTime);
        }

        String message = ticket.getMessage();
        if  (!Helpers.isEmpty(message))
        {
            data.append(",\"message\":\"");
            data.append(Helpers.escapeJson(message));
            data.append('\"');
        }

        GPlace destination = ticket.getDestination();
        // A destination without a valid location is left out entirely, even when it has a name.
        if  (
                    (null != destination)
                &&  destination.hasLocation()
            )
        {
            data.append(",\"destination\":");
            data.append('{');
            data.append("\"lat\":");
            data.append(destination.getLatitude());
            data.append(',');
            data.append("\"lng\":");
            data.append(destination.getLongitude());

            String destinationName = destination.getName();
            if  (!Helpers.isEmpty(destinationName))
            {
                data.append(",\"name\":\"");
                data.append(Helpers.escapeJson(destinationName));
                data.append('\"');
            }

            data.append('}');
        }

        GArray invites = ticket.getInvites();
        if  (invites.length() > 0)
        {
            // Only the first invite is sent; any others are not included in the body.
            Invite2 invite = (Invite2)invites.at(0);

            data.append(",\"recipient\":");
            data.append('{');
            data.append("\"type\":\"");
            // The type goes out as a name from ShareTarget, and the address is always written,
            // escaped like every other string value.
            data.append(ShareTarget.getTypeName(invite.getType()));
            data.append("\",");
            data.append("\"address\":\"");
            data.append(Helpers.escapeJson(invite.getAddress()));
            data.append('\"');

            String name = invite.getName();
            if  (!Helpers.isEmpty(name))
            {
                data.append(",\"name\":\"");
                data.append(Helpers.escapeJson(name));
                data.append('\"');
            }

            data.append('}');
        }

        data.append('}');

        return data.toString();
    }

    @Override
    public boolean handleResponse()
    {
        // The state is reset before the recipient's info is applied, so the info is not wiped by
        // the reset.
        ticket.resetState();
        ticket.setTicketInfo(target);

        return super.handleResponse();
    }
}

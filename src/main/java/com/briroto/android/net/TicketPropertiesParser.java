/*
 * Applies ticket property events to a ticket while a ticket reply is parsed. Every event that is
 * neither null nor JSON null is recorded on the ticket first. Top-level events, those with parent
 * id 0, then update the matching ticket state: message, destination, app group or travel mode. The
 * completed and visibility events clear the ticket's events or route.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonTarget;

class TicketPropertiesParser extends TicketEventParser 
{
    public TicketPropertiesParser(JsonTarget target, TicketInternal ticket) 
    {
        this.target = target;

        this.ticket = ticket;
    }

    @Override
    public void parseEvent(GValue data)
    {
        if (null == data) 
        {
            return;
        }

        // Special case handling for objects
        final int type = data.getType();
        // Type 64 values are JSON nulls; they are skipped here and not recorded.
        if (64 == type)
        {
            return;
        }

        // Apply the event
        this.ticket.recordEvent(this.m_pid, this.m_name, data);

        // Further processing disabled for children entries
        if (0 != this.m_pid)
        {
            // Child entries are still recorded above; only the name-based updates below are
            // limited to top-level events.
            return;
        }

        // Check for special cases based on name
        if (this.m_name.equals("message"))
        {
            ticket.setMessage(data.getString());
        }
        else if (this.m_name.equals("destination"))
        {
            double lat = data.getDouble(Helpers.staticString("lat"));
            double lng = data.getDouble(Helpers.staticString("lng"));
            String name = data.getString(Helpers.staticString("name"));
            Place destination = new Place(lat, lng, name);
            ticket.setDestination(destination);
        }
        else if (this.m_name.equals("app"))
        {
            String id = data.getString(Helpers.staticString("id"));
            String name = data.getString(Helpers.staticString("name"));
            String icon = data.getString(Helpers.staticString("icon"));
            ticket.attachDelegate(new GroupInfo(id, name, icon));
        }
        else if (this.m_name.equals("travel_mode"))
        {
            int mode = TravelMode.parseMode(data.getString(Helpers.staticString("type")));
            GValue settings = data.getObject(Helpers.staticString("settings"));
            // The mode string is converted by TravelMode.parseMode and kept together with the raw
            // settings object.
            ticket.addMember(new TravelMode(mode, settings));
        }
        else if (this.m_name.equals("completed"))
        {
            // The event was recorded before these special cases ran, so clearEvents here runs
            // after that recording.
            ticket.clearEvents();
        }
        else if (this.m_name.equals("visibility"))
        {
            ticket.clearRoute();
        }
    }

    private TicketInternal ticket;
}

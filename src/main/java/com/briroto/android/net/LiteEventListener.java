/*
 * Turns session events of type 1 into GBrirotoLite calls. Subtype bits are tested in a fixed order
 * and only the first set bit is handled, so 0x104 runs only the 0x100 branch. Tickets are wrapped
 * once in a TicketWrapper, stored on the ticket under the same long key the session uses for the
 * GBrirotoLite object, and each wrapped ticket gets a LiteTicketListener.
 */
package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.Platform;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GTicketLite;

class LiteEventListener
    implements Notifier
{
    public LiteEventListener(GBrirotoLite briroto) {
        this.briroto = briroto;
    }

    public void dispatchEvent(Session source, int eventType, int eventSubType, Object target)
    {
        if (1 != eventType)
            return;

        if (0 != (eventSubType & 0x100)) {
            // The GBrirotoLite object is attached to the session here and detached again in the
            // 0x200 branch, after stop.
            source.setValue(281474976714753L, briroto);
        }
        else if (0 != (eventSubType & 0x80)) {
            source.getGroupSet().getSelf().getAvatar().load();
            briroto.eventsOccurred(briroto, 2, null, null);
        }
        else if (0 != (eventSubType & 0x200)) {
            briroto.stop();
            source.removeValue(281474976714753L);
        }
        else if (0 != (eventSubType & 4)) {
            briroto.eventsOccurred(briroto, 1, 1L, null);
        }
        else if (0 != (eventSubType & 0x20)) {
            briroto.eventsOccurred(briroto, 1, 2L, null);
        }
        else if (0 != (eventSubType & 0x1000000)) {
            Platform.flush();
        }
        else if (0 != (eventSubType & 0x20000)) {
            Ticket ticket = (Ticket)target;
            GTicketLite ticketLite = (GTicketLite)ticket.getValue(281474976714753L);
            // An existing wrapper is reused, so a ticket keeps one GTicketLite across events.
            if (null == ticketLite) {
                ticketLite = new TicketWrapper(ticket);
                ticket.setValue(281474976714753L, ticketLite);
            }
            ticket.addListener(new LiteTicketListener(briroto, ticketLite));
        }
        else if (0 != (eventSubType & 0x40000)) {
            Ticket ticket = (Ticket)target;
            GTicketLite ticketLite = (GTicketLite)ticket.getValue(281474976714753L);
            briroto.eventsOccurred(briroto, 16, ticketLite, null);
            // The wrapper is read before its key is removed, so the 16 event still carries it.
            ticket.removeValue(281474976714753L);
        }
        else if (0 != (eventSubType & 0x80000)) {
            Ticket ticket = (Ticket)target;
            GTicketLite ticketLite = (GTicketLite)ticket.getValue(281474976714753L);
            briroto.eventsOccurred(briroto, 32, ticketLite, null);
        }
    }

    private GBrirotoLite briroto;
}

/*
 * Relays type-4 ticket events to GBrirotoLite and always passes the InviteTicket given at
 * construction, never the event's target. Subtype bits are checked in a fixed order, so only the
 * first set bit is reported. For the 0x1000 bit, the invites of the target ticket are scanned
 * instead.
 */
package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GInviteLite;
import com.briroto.android.lite.GTicketLite;

class LiteTicketListener
    implements Notifier
{
    public LiteTicketListener(GBrirotoLite briroto, GTicketLite ticket) {
        this.briroto = briroto;
        // The GTicketLite passed in must be an InviteTicket, or this cast throws
        // ClassCastException.
        this.ticket = (InviteTicket)ticket;
    }

    public void dispatchEvent(Session source, int eventType, int eventSubType, Object target)
    {
        if (4 != eventType) {
            return;
        }

        Ticket sourceTicket = (Ticket)target;

        if (0 != (eventSubType & 1)) {
            briroto.eventsOccurred(briroto, 4, ticket, null);
        }
        else if (0 != (eventSubType & 0x2000)) {
            briroto.eventsOccurred(briroto, 64, ticket, null);
        }
        else if (0 != (eventSubType & 0x10000)) {
            briroto.eventsOccurred(briroto, 256, ticket, null);
        }
        else if (0 != (eventSubType & 0x1000)) {
            GArray invites = sourceTicket.getInvites();
            int count = invites.length();
            for (int ii = 0; ii < count; ++ii) {
                Invite2 invite = (Invite2)invites.at(ii);
                // Every invite of type 6 or state 3 is marked sent and reported as its own 128
                // event together with its converted GInviteLite; other invites are skipped.
                if ((6 == invite.getType()) ||
                    (3 == invite.getState())) {
                    invite.setSent(true);
                    GInviteLite inviteLite = ticket.convert(invite);
                    briroto.eventsOccurred(briroto, 128, ticket, inviteLite);
                }
            }
        }
        else if (0 != (eventSubType & 0x4000)) {
            briroto.eventsOccurred(briroto, 512, ticket, null);
        }
        else if (0 != (eventSubType & 2)) {
            briroto.eventsOccurred(briroto, 8, ticket, null);
        }
    }

    private GBrirotoLite briroto;
    private InviteTicket ticket;
}

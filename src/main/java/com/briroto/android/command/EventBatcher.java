package com.briroto.android.command;

import com.briroto.android.api.Session;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.LocationTicket;

/**
 * Sends the ticket or standalone state on event code 4, and groups self-location updates into
 * batches of BATCH_SIZE.
 */
class EventBatcher implements Notifier
{
    //  ===================================================================================
    //  EVENT BATCHER CONSTANTS
    //  ===================================================================================

    private static final int BATCH_SIZE = 5;

    //  ===================================================================================
    //  VARIABLES
    //  ===================================================================================

    private SessionCallback dispatcher;
    /**
     * Same crossed naming as in RefreshCallback: Session in context, AppContext in session.
     */
    private com.briroto.android.command.Session context;
    private AppContext session;
    private String authToken;
    private String deviceId;
    /**
     * Filled one location per qualifying event; flushed and emptied when it reaches BATCH_SIZE.
     */
    private GList<GLocation> pendingTickets;

    //  ===================================================================================
    //  MAIN METHODS
    //  ===================================================================================

    public EventBatcher(SessionCallback dispatcher, com.briroto.android.command.Session context, AppContext session, String authToken, String deviceId)
    {
        // authToken and deviceId are sent with every ticket update.
        this.context = context;
        this.dispatcher = dispatcher;
        this.session = session;
        this.authToken = authToken;
        this.deviceId = deviceId;

        // Starts empty, so the first batch goes out on the fifth event.
        pendingTickets = new GList<GLocation>();
    }

    //  ===================================================================================
    //  INTERNAL HELPER METHODS
    //  ===================================================================================

    private void sendTicket(Ticket ticket)
    {
        // Argument order is fixed: session, ticket, deviceId, authToken.
        new LocationUpdateCommand().handle(dispatcher, context, ArgBuilder.quad(session, ticket, deviceId, authToken));
    }

    /**
     * Requests the user list flagged "standalone" with the value true.
     */
    private void sendStandalone()
    {
        new UsersListCommand2().handle(dispatcher, context, ArgBuilder.triple(session,
                                                                              GFactory.createStringValue(Helpers.staticString("standalone")),
                                                                              GFactory.createBooleanValue(true)));
    }

    //  ===================================================================================
    //  INTERFACE IMPLEMENTATION OVERRIDES
    //  ===================================================================================

    public void dispatchEvent(Session briroto, int nCode, int nSubCode, Object objData)
    {
        // Both bit tests run independently, so one event can trigger both sends.
        if (nCode == 4)
        {
            // Bit 0x80 requires objData to be a Ticket, or the cast throws.
            if (0 != (nSubCode & 0x80))
                sendTicket((Ticket) objData);

            if (0 != (nSubCode & 0x40))
                sendStandalone();
        }

        // Only code 1 with bit 0x400 set adds to the batch.
        if (nCode == 1 && 0 != (nSubCode & 0x400))
        {
            // Assumes a self member and ticket exist; a null here throws.
            Member member = briroto.getGroupSet().getSelf();
            Ticket ticket = member.getLatestTicket();

            // Use the member's own location until the ticket's track has points
            if (0 == ticket.getRoute().length())
                pendingTickets.addLast(member.getLocation());
            else
                pendingTickets.addLast(ticket.getRoute().getPoints().getLast());

            // Example: the fifth event brings the queue to 5, so the history is set, the ticket
            // sent and the queue cleared.
            if (pendingTickets.length() >= BATCH_SIZE)
            {
                ((LocationTicket) ticket.getRoute()).setHistory(pendingTickets);
                // The history is set before sending so the update carries the whole batch.
                sendTicket(ticket);
                // Cleared after the send, so the next batch starts again from zero.
                pendingTickets.clear();
            }
        }
    }
}

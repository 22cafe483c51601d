package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Handler for "recent_tickets_list": sends the tickets started in the last 48 hours, and on
 * receipt fires an event with the decoded list.
 */
class RecentTicketsListCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("recent_tickets_list");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Request recent tickets.
        AppContext briroto = ArgBuilder.getBriroto(args);
        boolean embedded = ((GValue)args.at(1)).getBoolean();
        boolean unknown = ((GValue)args.at(2)).getBoolean();
        GArray<Ticket> tickets = briroto.getHistoryManager().getTickets();
        int count = tickets.length();
        GVector<Ticket> recentTickets = new GVector<Ticket>(count);
        // The loop stops at the first older ticket, which assumes history is ordered newest first;
        // older tickets after a gap would be skipped.
        for (int inviteLoop = 0; inviteLoop < count; ++inviteLoop)
        {
            Ticket ticket = tickets.at(inviteLoop);
            // Only tickets started within the last 48 hours.
            if (ticket.getStartTime() > briroto.getTime() - 172800000L)
            {
                recentTickets.addElement(ticket);
            }
            else
            {
                break;
            }
        }
        // The request is sent even when no ticket qualifies, carrying an empty list.
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(1);
        TicketCodec.putTicketList(recentTickets, body, embedded, unknown);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process recent tickets.
        Listenable handler = ArgBuilder.getNotifier(context);
        GVector<Ticket> tickets = new GVector<Ticket>();
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        TicketCodec.readTickets(tickets, body);
        handler.dispatchEvent(null, 2, 2048, tickets);
    }
}

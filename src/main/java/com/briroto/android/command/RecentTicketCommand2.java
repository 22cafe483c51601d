package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TicketInternal;

/**
 * Handler for "recent_ticket": sends one ticket summary, and on receipt fires an event with the
 * decoded ticket.
 */
class RecentTicketCommand2 implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("recent_ticket");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send recent ticket.
        ArgBuilder.getBriroto(args);
        Ticket recentTicket = (Ticket)args.at(1);
        boolean unknownUser = ((GValue)args.at(2)).getBoolean();
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(2);
        TicketCodec.putTicketSummary(recentTicket, body, unknownUser);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process recent ticket.
        Listenable handler = ArgBuilder.getNotifier(context);
        TicketInternal ticket = ObjectFactory.createFlag(false);
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        // Any error text returned by the codec is ignored, so a partially read ticket is still
        // delivered.
        TicketCodec.readTicketFields(ticket, body);
        handler.dispatchEvent(null, 2, 4096, ticket);
    }
}

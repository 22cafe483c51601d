package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.Contact;
import com.briroto.android.net.TicketInternal;

/**
 * Handler for "phone_favorites_list": sends contacts' tickets as favorites, and on receipt fires
 * an event with the decoded tickets.
 */
class PhoneFavoritesCommand2 implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("phone_favorites_list");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send favorites.
        GArray<Contact> favorites = (GArray<Contact>)args.at(1);
        int count = favorites.length();
        GVector<TicketInternal> favTickets = new GVector<TicketInternal>(count);
        for (int ii = 0; ii < count; ++ii)
        {
            Contact contact = favorites.at(ii);
            TicketInternal ticket = (TicketInternal)contact.getTicket();
            // This writes into each contact's own ticket object rather than a copy, so the name
            // and duration persist on the contact.
            ticket.setName(contact.getName());
            // 1800000 ms is 30 minutes.
            ticket.setDuration(1800000);
            favTickets.addElement(ticket);
        }
        // An empty favorites list sends nothing.
        if (favTickets.length() == 0)
        {
            return;
        }
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(1);
        TicketCodec.putTickets((GArray)favTickets, body);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process favorites.
        Listenable handler = ArgBuilder.getNotifier(context);
        GVector<Ticket> tickets = new GVector<Ticket>();
        // A missing "body" is passed straight to the codec; unlike the sibling handlers, there is
        // no null check here.
        TicketCodec.readTickets(tickets, request.getObject(Helpers.staticString("body")));
        handler.dispatchEvent(null, 2, 4, tickets);
    }
}

package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.ArrivalInfo;
import com.briroto.android.net.TicketInternal;

/**
 * Sends calendar events as tickets and passes received ticket lists to the notifier.
 */
class CalendarEventsCommand implements Handler2 {
    public String getName() {
        return Helpers.staticString("calendar_events_list");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args) {
        // Input arguments.
        GArray calendarEvents = (GArray)args.at(1);

        // Convert each event to a ticket.
        int count = calendarEvents.length();
        GVector tickets = new GVector<Ticket>(count);
        for (int i = 0; i < count; i++) {
            // Grab the ith calendar event.
            ArrivalInfo event = (ArrivalInfo)calendarEvents.at(i);

            // Skip excluded events.
            if (event.isAllDay()) {
                continue;
            }

            // Convert it to a ticket.
            TicketInternal ticket = (TicketInternal)event.toBrirotoEvent();
            ticket.setName(event.getTitle());
            // Every event-derived ticket gets a fixed duration of 1800000, which is 30 minutes in
            // milliseconds.
            ticket.setDuration(1800000);
            tickets.addElement(ticket);
        }

        // Skip content if no valid tickets created.
        if (0 == tickets.length()) {
            // If every event is excluded, or none were given, no request is sent.
            return;
        }

        // Convert tickets to the request body.
        GValue cmdValue = ArgBuilder.buildMethodRequest(getName());
        GValue bodyValue = GFactory.createIntValue(1);
        TicketCodec.putTickets((GArray)tickets, bodyValue);
        cmdValue.putValue(Helpers.staticString("body"), bodyValue);

        // Fire notification.
        callback.onSessionData(session, cmdValue);
    }

    /**
     * A missing body yields an empty ticket vector, and the notifier is still called with it.
     */
    public void handleWithParams(SessionCallback callback, Session session, GValue params, GArray<Object> args) {
        // Extract all of the tickets in the input JSON data.
        GValue ticketList = params.getObject(Helpers.staticString("body"));
        GVector tickets = new GVector<Ticket>();
        TicketCodec.readTickets(tickets, ticketList);

        // Reply with the extracted tickets.
        Listenable notifier = ArgBuilder.getNotifier(args);
        notifier.dispatchEvent(null, 2, 1, tickets);
    }
}

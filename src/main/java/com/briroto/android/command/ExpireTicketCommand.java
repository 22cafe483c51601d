package com.briroto.android.command;

import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Each command both builds an outgoing request (handle) and acts on a received one
 * (handleWithParams) under the same name.
 */
class ExpireTicketCommand implements Handler2 {

    public String getName()
    {
        return Helpers.literal("expire_ticket");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        // An absent or empty args array leaves id null, so the request carries no arguments and
        // the receiver expires every active ticket.
        String id = null;
        if (null != args && args.length() > 0) {
            id = (String) args.at(0);
        }
        GValue command = ArgBuilder.buildMethodRequest(getName());
        if (null != id) {
            GValue params = GFactory.createIntValue(2);
            params.put(Helpers.literal("id"), id);
            command.putValue(Helpers.literal("arguments"), params);
        }
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        GValue params;
        AppContext briroto = ArgBuilder.getBriroto(args);
        TicketManager ticketManager = briroto.getHistoryManager();
        Ticket ticket = null;

        // Search for a ticket with the given ID or invite code
        params = request.getObject(Helpers.literal("arguments"));
        // Without an arguments object the ticket stays null and all active tickets are expired.
        if (null != params) {
            String id = params.getString(Helpers.literal("id"));
            // An ID takes precedence over an invite code; the code is read only when no ID is
            // given.
            if (null != id) {
                ticket = ticketManager.getTicketById(id);
                if (null == ticket) {
                    GValue error = GFactory.createStringValue(ErrorMessages.getTicketNotFoundError());
                    // A lookup miss reports the error and stops, so a bad ID never falls through
                    // to expiring all tickets.
                    session.getHandlers().dispatch(callback, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), error, id));
                    return;
                }
            } else {
                String code = params.getString(Helpers.literal("code"));
                if (null == code) {
                    GValue error = GFactory.createStringValue(ErrorMessages.getCodeOrIdRequiredError());
                    session.getHandlers().dispatch(callback, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), error, null));
                    return;
                }
                ticket = ticketManager.getTicketByName(code);
                if (null == ticket) {
                    GValue error = GFactory.createStringValue(ErrorMessages.getInviteCodeNotFoundError());
                    session.getHandlers().dispatch(callback, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), error, code));
                    return;
                }
            }
        }

        // If a ticket is specified, only expire that ticket. Otherwise, expire the active tickets.
        if (null != ticket) {
            expireTicket(briroto, ticket);
        } else {
            expireAllTickets(briroto);
        }
    }

    public static void expireTicket(AppContext ctx, Ticket ticket)
    {
        ticket.modify(0, null, null);
    }

    public static void expireAllTickets(AppContext ctx)
    {
        TicketManager ticketManager = ctx.getHistoryManager();

        GArray<Ticket> tickets = ticketManager.getTickets();
        int count = tickets.length();
        for (int ii=0; ii<count; ++ii) {
            Ticket ticket = tickets.at(ii);
            // Inactive tickets are skipped; an active ticket after an inactive one is expired too.
            if (!ticket.isActive()) {
                continue;
            }
            ticket.modify(0, null, null);
        }
    }
}

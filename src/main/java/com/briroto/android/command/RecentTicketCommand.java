package com.briroto.android.command;

import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Looks up a recent ticket by id or invite code and optionally includes stats.
 */
class RecentTicketCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_recent_ticket");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        // Expects data[0] to be the id String and data[1] the stats GValue.
        String strId = (String) data.at(0);
        GValue stats = (GValue) data.at(1);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        // The arguments node is built through createIntValue(2) and then filled with named
        // children.
        GValue args = GFactory.createIntValue(2);
        args.put(Helpers.staticString("id"), strId);
        args.putValue(Helpers.staticString("stats"), stats);
        request.putValue(Helpers.staticString("arguments"), args);

        dispatcher.onSessionData(handler, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        // Lookup order is id first, then code; each miss ends in one error response and returns.
        AppContext briroto = ArgBuilder.getBriroto(data);

        TicketManager tt = briroto.getHistoryManager();
        GValue args = params.getObject(Helpers.staticString("arguments"));
        // With no arguments node nothing is sent back at all, not even an error.
        if (null == args)
            return;

        Ticket ticket = null;

        String strId = args.getString(Helpers.staticString("id"));
        if (null != strId)
        {

            ticket = tt.getTicketById(strId);
            if (null == ticket)
            {
                GValue message = GFactory.createStringValue(ErrorMessages.getTicketNotFoundError());
                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), message, strId));
                return;
            }
        }
        else
        {
            String strCode = args.getString(Helpers.staticString("code"));
            if (null == strCode)
            {
                GValue message = GFactory.createStringValue(ErrorMessages.getCodeOrIdRequiredError());
                // Carries null detail since neither key was given.
                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), message, null));
                return;
            }
            ticket = tt.getTicketByName(strCode);
            if (null == ticket)
            {
                GValue message = GFactory.createStringValue(ErrorMessages.getInviteCodeNotFoundError());
                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), message, strCode));
                return;
            }
        }

        GValue withStats = args.getObject(Helpers.staticString("stats"));
        // Stats default to off when not requested.
        if (null == withStats)
            withStats = GFactory.createBooleanValue(false);

        RecentTicketCommand2 command = new RecentTicketCommand2();
        // Only reached with a ticket that was found.
        command.handle(dispatcher, handler, ArgBuilder.triple(briroto, ticket, withStats));
    }
}

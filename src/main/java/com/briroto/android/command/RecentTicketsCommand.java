package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Lists recent tickets; by default expired ones are included and stats are left out.
 */
class RecentTicketsCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_recent_tickets");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        GValue withExpired = (GValue) data.at(0);
        GValue withStats = (GValue) data.at(1);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        // Built the same way as in RecentTicketCommand.
        GValue args = GFactory.createIntValue(2);
        args.putValue(Helpers.staticString("expired"), withExpired);
        args.putValue(Helpers.staticString("stats"), withStats);
        request.putValue(Helpers.staticString("arguments"), args);

        dispatcher.onSessionData(handler, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        AppContext briroto = ArgBuilder.getBriroto(data);

        GValue withExpired = null;
        GValue withStats = null;

        // A missing arguments node is allowed here; both defaults then apply.
        GValue args = params.getObject(Helpers.staticString("arguments"));
        if (null != args)
        {
            withExpired = args.getObject(Helpers.staticString("expired"));
            withStats = args.getObject(Helpers.staticString("stats"));
        }

        if (null == withExpired)
            withExpired = GFactory.createBooleanValue(true);
        if (null == withStats)
            withStats = GFactory.createBooleanValue(false);

        RecentTicketsListCommand command = new RecentTicketsListCommand();
        command.handle(dispatcher, handler, ArgBuilder.triple(briroto, withExpired, withStats));
    }
}

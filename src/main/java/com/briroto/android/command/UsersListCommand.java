package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Handler for the "get_users" method; the receiver fills in defaults and passes the query on to
 * UsersListCommand2.
 */
class UsersListCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_users");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Request users.
        GValue collection = (GValue)args.at(0);
        GValue expired = (GValue)args.at(1);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue arguments = GFactory.createIntValue(2);
        arguments.putValue(Helpers.staticString("collection"), collection);
        arguments.putValue(Helpers.staticString("expired"), expired);
        request.putValue(Helpers.staticString("arguments"), arguments);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Get users.
        AppContext briroto = ArgBuilder.getBriroto(context);
        // Missing "arguments", "collection" or "expired" is not an error: each falls back to a
        // default.
        GValue collection = null;
        GValue expired = null;
        GValue arguments = request.getObject(Helpers.staticString("arguments"));
        if (null != arguments)
        {
            collection = arguments.getObject(Helpers.staticString("collection"));
            expired = arguments.getObject(Helpers.staticString("expired"));
        }
        if (null == collection)
        {
            // Default collection is "standalone".
            collection = GFactory.createStringValue(Helpers.staticString("standalone"));
        }
        if (null == expired)
        {
            // Defaults to true, so expired users are included unless the request says otherwise.
            expired = GFactory.createBooleanValue(true);
        }
        UsersListCommand2 cmd2 = new UsersListCommand2();
        cmd2.handle(dispatcher, session, ArgBuilder.triple(briroto, collection, expired));
    }
}

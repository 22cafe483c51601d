package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class CalendarEventsCommand2 implements Handler2 {

    public String getName()
    {
        return Helpers.literal("get_calendar_events");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        GValue command = ArgBuilder.buildMethodRequest(getName());
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        // The request carries no parameters; the reply is produced asynchronously by the refresh
        // callback rather than here.
        RefreshCallback.start(callback, session, briroto);
    }
}

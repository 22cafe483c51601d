package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class DestinationsCommand2 implements Handler2 {

    public String getName()
    {
        return Helpers.literal("get_destinations");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        GValue command = ArgBuilder.buildMethodRequest(getName());
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        // These results are discarded; the original args are passed through unchanged to
        // DestinationsCommand.
        ArgBuilder.getBriroto(args);
        ArgBuilder.getCallback(args);
        DestinationsCommand command = new DestinationsCommand();
        command.handle(callback, session, args);
    }
}

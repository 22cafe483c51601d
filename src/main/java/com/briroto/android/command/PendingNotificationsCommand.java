package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Asks for pending notifications, then subscribes to callback events 3 and 4 when the reply comes
 * back.
 */
class PendingNotificationsCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_pending_notifications");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        // The outgoing request carries only the method name.
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        AppContext context = ArgBuilder.getBriroto(data);
        // The numbers 3 and 4 select which events the session is subscribed to.
        ArgBuilder.getCallback(data).dispatchEvent(context, 3, 4, handler);
    }
}

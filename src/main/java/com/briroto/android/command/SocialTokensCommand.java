package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

/**
 * Requests social tokens and subscribes to event 256 on reply.
 */
class SocialTokensCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_social_tokens");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        AppContext context = ArgBuilder.getBriroto(data);
        // Same subscribe pattern as PendingNotificationsCommand, with 256 in place of 4.
        ArgBuilder.getCallback(data).dispatchEvent(context, 3, 256, handler);
    }
}

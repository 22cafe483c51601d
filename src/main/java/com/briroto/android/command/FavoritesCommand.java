package com.briroto.android.command;

import com.briroto.android.api.Notifier;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class FavoritesCommand implements Handler2 {

    public String getName()
    {
        return Helpers.literal("get_favorites");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        GValue command = ArgBuilder.buildMethodRequest(getName());
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        Notifier callbackNotifier = ArgBuilder.getCallback(args);

        // The request carries no parameters; the session is handed to the listener so the reply
        // can be sent back on it.
        callbackNotifier.dispatchEvent(briroto, 3, 32, session);
    }
}

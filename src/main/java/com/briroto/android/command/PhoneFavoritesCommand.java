package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Asks for phone favourites and answers with the result through ResultDispatcher.
 */
class PhoneFavoritesCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_phone_favorites");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        // The reply ignores params and sends from the AppContext alone.
        ResultDispatcher.send(dispatcher, handler, ArgBuilder.getBriroto(data));
    }
}

package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Requests the sharing state; replies go to SharingStateCommand2 with data unchanged.
 */
class SharingStateCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_sharing_state");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        SharingStateCommand2 proxy = new SharingStateCommand2();
        proxy.handle(dispatcher, handler, data);
    }
}

package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Requests the self user; replies are passed on to SelfUserCommand2.
 */
class SelfUserCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_self_user");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        // These results are thrown away, so the calls matter only for any checks they make.
        ArgBuilder.getBriroto(data);
        ArgBuilder.getCallback(data);
        SelfUserCommand2 proxy = new SelfUserCommand2();
        proxy.handle(dispatcher, handler, data);
    }
}

package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Requests system health; replies go to SystemHealthCommand2.
 */
class SystemHealthCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_system_health");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        dispatcher.onSessionData(handler, ArgBuilder.buildMethodRequest(getName()));
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        SystemHealthCommand2 proxy = new SystemHealthCommand2();
        proxy.handle(dispatcher, handler, data);
    }
}

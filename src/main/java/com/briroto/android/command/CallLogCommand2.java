package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlaceSource;
import com.briroto.android.net.AppContext;

class CallLogCommand2 implements Handler2 {

    public String getName()
    {
        return Helpers.literal("get_call_log");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        GValue command = ArgBuilder.buildMethodRequest(getName());
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        PlaceSource placeSource = HalFactory.createPlaceSource(briroto.getContext().getContext());
        // Limits the place source to the last 24 hours: 24*60*60*1000 = 86,400,000 ms.
        placeSource.setInterval(24*60*60*1000L);
        GArray places = placeSource.getPlaces();
        CallLogCommand command = new CallLogCommand();
        // Delegates to CallLogCommand, which expects the app context first and the places second.
        command.handle(callback, session, ArgBuilder.pair(briroto, places));
    }
}

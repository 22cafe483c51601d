package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Handler for "location_update": sends a ticket's trail identified by code and/or id, and on
 * receipt fires an event carrying the raw body.
 */
class LocationUpdateCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("location_update");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send location update.
        Ticket ticket = (Ticket)args.at(1);
        String code = (String)args.at(2);
        String id = (String)args.at(3);
        if (null == ticket)
        {
            return;
        }
        // The trail was created just above, so this null check never fires; an empty trail is
        // still sent.
        GValue trail = GFactory.createIntValue(1);
        TrailCodec.putTrail(ticket, trail);
        if (null == trail)
        {
            return;
        }
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(2);
        // Either identifier may be absent; the receiver drops updates that carry neither.
        if (null != code)
        {
            body.put(Helpers.staticString("code"), code);
        }
        if (null != id)
        {
            body.put(Helpers.staticString("id"), id);
        }
        body.putValue(Helpers.staticString("track"), trail);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process location update.
        Listenable handler = ArgBuilder.getNotifier(context);
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        String id = body.getString(Helpers.staticString("id"));
        String code = body.getString(Helpers.staticString("code"));
        if (null == id && null == code)
        {
            return;
        }
        GValue track = body.getObject(Helpers.staticString("track"));
        if (null == track)
        {
            return;
        }
        // The whole body is forwarded, not just the track, so listeners read code, id and track
        // themselves.
        handler.dispatchEvent(null, 2, 524288, body);
    }
}

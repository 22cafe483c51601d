package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Listenable;

/**
 * Handler for "request_invite_response": sends acceptance or an action for a code, and on receipt
 * forwards the arguments to a listener.
 */
class RequestInviteResponseCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("request_invite_response");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send response.
        String code = (String)args.at(0);
        GValue status = (GValue)args.at(1);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue arguments = GFactory.createIntValue(2);
        arguments.put(Helpers.staticString("code"), code);
        // Type 16 is sent as a boolean "accepted", type 32 as an "action" value; any other type
        // sends only the code.
        switch (status.getType())
        {
            case 16:
                arguments.put(Helpers.staticString("accepted"), status.getBoolean());
                break;
            case 32:
                arguments.putValue(Helpers.staticString("action"), status);
                break;
        }
        request.putValue(Helpers.staticString("arguments"), arguments);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process response.
        AppContext briroto = ArgBuilder.getBriroto(context);
        Listenable handler = ArgBuilder.getCallback(context);
        GValue arguments = request.getObject(Helpers.staticString("arguments"));
        if (null == arguments)
        {
            return;
        }
        String code = arguments.getString(Helpers.staticString("code"));
        if (null == code)
        {
            GValue reason = GFactory.createStringValue(ErrorMessages.getInvalidCodeError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, null));
            return;
        }
        // At least one of "action" or "accepted" is required; the value types are not checked.
        if (!arguments.hasNull(Helpers.staticString("action")) && !arguments.hasNull(Helpers.staticString("accepted")))
        {
            GValue reason = GFactory.createStringValue(ErrorMessages.getInvalidActionError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, null));
            return;
        }
        // Unlike the other handlers, this fires on the listener with the app context and event
        // class 3.
        handler.dispatchEvent(briroto, 3, 1, arguments);
    }
}

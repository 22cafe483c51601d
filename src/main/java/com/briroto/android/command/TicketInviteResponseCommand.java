/*
 * Handles a received answer to a ticket invite. After requiring arguments and a code, it reduces
 * the answer to one boolean accepted flag and writes that back into the body. It then dispatches
 * the body, with the AppContext, to the listener from ArgBuilder.getCallback.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Listenable;

class TicketInviteResponseCommand extends RequestInviteResponseCommand {

    @Override
    public String getName() {
        return Helpers.key("ticket_invite_response");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        Listenable notifier = ArgBuilder.getCallback(args);
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) { return; }
        // Answers without a code are dropped without any error response.
        if (null == body.getString(Helpers.key("code"))) { return; }

        // A body with neither "action" nor "accepted" is answered with an invalid-action error
        // (hasNull tests for the key).
        if (!body.hasNull(Helpers.key("action")) && !body.hasNull(Helpers.key("accepted"))) {
            GValue error = GFactory.createStringValue(ErrorMessages.getInvalidActionError());
            GArray<Object> triple = ArgBuilder.triple(getName(), error, null);
            context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
            return;
        }

        // Defaults to false, so any path that sets nothing reports false.
        boolean accepted = false;

        String action = body.getString(Helpers.key("action"));
        if (null != action) {
            // The action string wins over the accepted key, and any action other than exactly
            // "accepted" yields false.
            accepted = action.equals("accepted");
        }
        else if (body.hasNull(Helpers.key("accepted"))) {
            accepted = body.hasKey(Helpers.key("accepted"));
        }
        // Overwrites whatever accepted value the peer sent with the computed boolean.
        body.put(Helpers.key("accepted"), accepted);
        notifier.dispatchEvent(briroto, 3, 2, body);
    }
}

/*
 * Sends a local Ticket under this command's name. On receipt it validates the incoming ticket,
 * filters its invites and stores it through AppContext.addTicket. Invites whose type has auth
 * state 2 in the social accounts are dropped. The remaining invites are renamed to the session's
 * source string when one has been set.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ShareInfo;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;

class SendTicketCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("send_ticket");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        Ticket ticket = (Ticket) args.at(0);
        GValue request = ArgBuilder.buildMethodRequest(getName());

        GValue body = GFactory.createIntValue(2);
        TicketCodec.putTicket(ticket, body);
        request.putValue(Helpers.key("body"), body);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue request, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        // This is read before the body check, and the cast assumes getSocialAccounts returns a
        // ShareInfo.
        ShareInfo shareInfo = (ShareInfo) briroto.getSocialAccounts();
        GValue body = request.getObject(Helpers.key("body"));
        if (null == body) {
            GValue error = GFactory.createStringValue(ErrorMessages.getInvalidBodyError());
            GArray<Object> triple = ArgBuilder.triple(getName(), error, null);
            context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
            return;
        }
        TicketInternal parsed = ObjectFactory.createFlag(false);
        String error = TicketCodec.validateTicket(parsed, body, briroto);
        if (error != null) {
            GValue errorMsg = GFactory.createStringValue(error);
            GArray<Object> triple = ArgBuilder.triple(getName(), errorMsg, null);
            context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
            return;
        }

        // The invite list is cloned before resetState, so the loop can still walk the parsed
        // invites and add the kept ones back onto the same ticket.
        GArray oldInvites = parsed.getInvites().clone();
        parsed.resetState();
        int total = oldInvites.length();
        // With no invites, the ticket is not stored at all.
        if (0 == total) {
            return;
        }

        String key = context.getKey();
        for (int ii = 0; ii < total; ii++) {
            Invite2 invite = (Invite2) oldInvites.at(ii);
            // Example: with invites of types A and B where only B's auth state is 2, only A is
            // re-added and stored.
            if (2 == shareInfo.getAuthState(invite.getType())) {
                continue;
            }
            if (null != key) {
                invite.setName(key);
            }
            parsed.addInvite(invite);
        }

        briroto.addTicket(parsed);
    }
}

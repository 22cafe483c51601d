/*
 * Carries ticket requests between the two ends of a session. handle encodes a local Ticket into
 * the body of a message sent under this command's name. handleWithParams decodes an incoming body,
 * validates it, and re-sends it for the local user as one new ticket per invite. A missing body or
 * a validation failure is dispatched to ErrorResponseCommand through the session's registry
 * instead of being thrown.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

class SendRequestCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("send_request");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        // The first argument must be a Ticket, or the cast throws a ClassCastException.
        Ticket ticket = (Ticket) args.at(0);

        GValue body = GFactory.createIntValue(2);
        TicketCodec.putTicket(ticket, body);

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("body"), body);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue request, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        GValue body = request.getObject(Helpers.key("body"));
        if (null == body) {
            GValue error = GFactory.createStringValue(ErrorMessages.getInvalidBodyError());
            GArray<Object> triple = ArgBuilder.triple(getName(), error, null);
            context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
            return;
        }
        // validateTicket populates this fresh ticket from the body, since its invites are read
        // afterwards. It returns a message string on failure or null on success, and any message
        // is wrapped with the command name.
        TicketInternal parsed = ObjectFactory.createFlag(false);
        String error = TicketCodec.validateTicket(parsed, body, briroto);
        if (error != null) {
            GValue errorMsg = GFactory.createStringValue(error);
            GArray<Object> triple = ArgBuilder.triple(getName(), errorMsg, null);
            context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
            return;
        }
        // Each invite is sent on its own ticket that copies only duration and destination, with an
        // account invite (type 1) built from the local user's nickname and id.
        GArray invites = parsed.getInvites();
        for (int ii = 0, length = invites.length(); ii < length; ii++) {
            Invite2 invite = (Invite2) invites.at(ii);
            TicketInternal ticket = ObjectFactory.createFlag(false);
            ticket.setDuration(parsed.getDuration());
            ticket.setDestination(parsed.getDestination());
            Member user = briroto.getContactStore().getSelf();
            ticket.addInvite(BrirotoFactory.createInvite(1, user.getNickname(), user.getId()));
            // An empty invite list sends nothing. With three invites, three separate tickets are
            // sent, each paired with one of the original invites.
            briroto.sendTicket(ticket, invite);
        }
    }
}

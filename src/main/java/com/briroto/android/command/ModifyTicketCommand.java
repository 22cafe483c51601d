package com.briroto.android.command;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.net.ObjectFactory;

/**
 * Handler for "modify_ticket": sends ticket changes, and on receipt applies new invites, an
 * extension or a modification to a ticket in history.
 */
class ModifyTicketCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("modify_ticket");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send ticket update.
        Ticket sourceTicket = (Ticket)args.at(0);
        GValue expireChanged = (GValue)args.at(1);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(2);
        // The change value must not be null; its long is passed to the codec for the expiry field.
        TicketCodec.putTicketFields(sourceTicket, body, false, expireChanged.getLong());
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process ticket update.
        AppContext briroto = ArgBuilder.getBriroto(context);
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            GValue reason = GFactory.createStringValue(ErrorMessages.getInvalidBodyError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, null));
            return;
        }
        TicketInternal ticketPacket = ObjectFactory.createFlag(false);
        // A non-null return from the codec is an error text and is sent back as the error reason.
        String reason = TicketCodec.readTicketFields(ticketPacket, body);
        if (reason != null)
        {
            GValue objReason = GFactory.createStringValue(reason);
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), objReason, null));
            return;
        }
        Ticket ticket = briroto.getHistoryManager().getTicketById(ticketPacket.getId());
        if (ticket == null)
        {
            GValue objReason = GFactory.createStringValue(ErrorMessages.getTicketNotFoundError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), objReason, ticketPacket.getId()));
            return;
        }
        GArray<Invite2> invites = ticketPacket.getInvites();
        // Invites are added and sent before "extend_for" is validated, so they still go out when
        // that check fails.
        for (int inviteLoop = 0; inviteLoop < invites.length(); ++inviteLoop)
        {
            Invite2 invite = invites.at(inviteLoop);
            // An invite is sent only when addInvite accepts it.
            if (ticket.addInvite(invite))
            {
                briroto.sendTicket(ticket, invite);
            }
        }
        // A key that is present but not a number is rejected; an absent key reads as 0 below.
        if (body.hasNull(Helpers.staticString("extend_for")) && !body.getObject(Helpers.staticString("extend_for")).isNumber()
                && !body.getObject(Helpers.staticString("extend_for")).isLong())
        {
            GValue objReason = GFactory.createStringValue(ErrorMessages.getInvalidExtendForError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), objReason, null));
            return;
        }
        // A nonzero extend_for wins, and duration, message and destination are then ignored. The
        // value is narrowed to int, so large values overflow.
        long extendFor = body.getLong(Helpers.staticString("extend_for"));
        if (extendFor != 0)
        {
            ticket.extendDuration((int)extendFor);
        }
        else
        {
            long duration = ticketPacket.getDuration();
            if (duration == 0)
            {
                // Zero duration is sent on as -1.
                duration = -1L;
            }
            String message = ticketPacket.getMessage();
            // An unchanged message is passed as null.
            if (Helpers.safeEquals(message, ticket.getMessage()))
            {
                message = null;
            }
            ticket.modify((int)duration, message, ticketPacket.getDestination());
        }
    }
}

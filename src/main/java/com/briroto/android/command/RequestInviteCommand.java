package com.briroto.android.command;

import com.briroto.android.api.Invite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.MessageSettings;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.api.Listenable;

/**
 * Handler for "request_invite": sends an invite request with requester, ticket and source code;
 * subclasses override the event code and how the code is read and written.
 */
class RequestInviteCommand implements Handler2
{
    public static String name()
    {
        return Helpers.staticString("request_invite");
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Request invite.
        Invite invite = (Invite)args.at(1);
        GValue from = GFactory.createIntValue(2);
        ContactCodec.putContact(invite.getMember(), from, true);
        TicketInternal ticket = (TicketInternal)invite.getTicket();
        // A ticket without a source code sends nothing.
        String code = readSourceCode(ticket);
        if (null == code)
        {
            return;
        }
        GValue inviteObj = GFactory.createIntValue(2);
        inviteObj.put(Helpers.staticString("code"), code);
        GValue ticketObj = GFactory.createIntValue(2);
        TicketCodec.putTicket(invite.getTicket(), ticketObj);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(2);
        body.putValue(Helpers.staticString("from"), from);
        body.putValue(Helpers.staticString("invite"), inviteObj);
        body.putValue(Helpers.staticString("request"), ticketObj);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process request invite.
        Listenable handler = ArgBuilder.getNotifier(context);
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        GValue from = body.getObject(Helpers.staticString("from"));
        if (null == from)
        {
            return;
        }
        ShareGroup contact = ObjectFactory.createStateTracker();
        ContactCodec.readContact(contact, from);
        GValue requestObj = body.getObject(Helpers.staticString("request"));
        if (null == requestObj)
        {
            return;
        }
        // Errors from the ticket codec are ignored; only a missing invite code stops the event.
        TicketInternal ticket = ObjectFactory.createFlag(false);
        TicketCodec.readTicketFields(ticket, requestObj);
        GValue inviteObj = body.getObject(Helpers.staticString("invite"));
        if (null == inviteObj)
        {
            return;
        }
        String code = inviteObj.getString(Helpers.staticString("code"));
        if (null == code)
        {
            return;
        }
        writeSourceCode(ticket, code);
        MessageSettings settings = ObjectFactory.createGroupBinding(contact, ticket);
        handler.dispatchEvent(null, 2, eventCode(), settings);
    }
    
    /**
     * Event code fired on receipt; overridable by subclasses.
     */
    protected int eventCode()
    {
        return 16384;
    }
    
    protected String readSourceCode(TicketInternal ticketPacket)
    {
        return ticketPacket.getAccessCode();
    }
    
    protected void writeSourceCode(TicketInternal ticketPacket, String sourceCode)
    {
        ticketPacket.setAccessCode(sourceCode);
    }

}

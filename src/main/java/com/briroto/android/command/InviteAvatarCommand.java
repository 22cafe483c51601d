package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Units;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AccountTicket;
import com.briroto.android.net.TicketEntry;

/**
 * Handler for "invite_avatar": encodes an invite's avatar image for sending, and on receipt
 * decodes it into the local image cache.
 */
class InviteAvatarCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("invite_avatar");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Send invite avatar.
        TicketEntry invite = (TicketEntry)args.at(1);
        ImageSource avatarObj = invite.getImage();
        // An invite with no avatar, or one whose image cannot be encoded, sends nothing.
        if (null == avatarObj)
        {
            return;
        }
        String image = ImageCodec.encodeImage(avatarObj.getDrawable());
        if (null == image)
        {
            return;
        }
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(2);
        TicketCodec.putInvite(invite, body);
        GValue av = GFactory.createIntValue(2);
        ImageCodec.putImage(image, av);
        body.putValue(Helpers.staticString("avatar"), av);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Save invite avatar.
        Provider store = (Provider)ArgBuilder.getNotifier(context);
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        // An empty invite shell is created and then filled from the body, so its type and address
        // come from the sender.
        TicketEntry invite = (TicketEntry)BrirotoFactory.createInvite(6, null, null);
        TicketCodec.readInvite(invite, body);
        GValue avObj = body.getObject(Helpers.staticString("avatar"));
        if (null == avObj)
        {
            return;
        }
        GDrawable image = ImageCodec.decodeImage(avObj.getString(Helpers.staticString("data")));
        if (null == image)
        {
            return;
        }
        AccountTicket ticket = (AccountTicket)BrirotoFactory.createImage(image);
        // Marks the decoded image as loaded before it is cached and the event is fired.
        ticket.setState(2);
        invite.setImage(ticket);
        // The cache key is derived from the invite, so both sides must build the same URI for the
        // avatar to be found.
        String inviteUri = inviteUri(invite);
        store.getCache(session).putValue(inviteUri, ticket);
        store.dispatchEvent(null, 2, 32, invite);
    }

    public static String inviteUri(Invite2 invite)
    {
        StringBuilder uri = new StringBuilder(128);
        uri.append("invite://");
        uri.append(Units.typeName(invite.getType()));
        String address = invite.getAddress();
        if (!Helpers.isEmpty(address))
        {
            uri.append('/');
            uri.append(address);
        }
        uri.append("/avatar");
        return uri.toString();
    }
}

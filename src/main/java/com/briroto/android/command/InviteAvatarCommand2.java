package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Notifier;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketEntry;

class InviteAvatarCommand2 implements Handler2 {

    public String getName()
    {
        return Helpers.literal("get_invite_avatar");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        // args must hold an Invite2 at index 0; an empty or null array fails here.
        Invite2 invite = (Invite2)args.at(0);
        GValue command = ArgBuilder.buildMethodRequest(getName());
        GValue params = GFactory.createIntValue(2);
        // The false flag is passed through to TicketCodec and controls which invite fields are
        // written.
        TicketCodec.putInviteFields(invite, params, false);
        command.putValue(Helpers.literal("arguments"), params);
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        Notifier callbackNotifier = ArgBuilder.getCallback(args);

        GValue params = request.getObject(Helpers.literal("arguments"));
        // A request without arguments is ignored, with no event fired.
        if (null == params) {
            return;
        }

        // The factory result is cast to TicketEntry, so type 6 must produce one for readInvite to
        // fill.
        TicketEntry invite = (TicketEntry)BrirotoFactory.createInvite(6, null, null);
        TicketCodec.readInvite(invite, params);
        // The session is paired with the invite so the listener knows where to answer.
        callbackNotifier.dispatchEvent(briroto, 3, 16, ArgBuilder.pair(session, invite));
    }
}

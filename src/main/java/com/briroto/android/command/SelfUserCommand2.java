package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.net.ObjectFactory;

/**
 * Handler for "self_user": sends the local user's id and nickname, and on receipt fires an event
 * with a contact marked as self.
 */
class SelfUserCommand2 implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("self_user");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Self information.
        AppContext briroto = ArgBuilder.getBriroto(args);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        Member self = briroto.getGroupSet().getSelf();
        GValue body = GFactory.createIntValue(2);
        GValue userId = GFactory.createStringValue(self.getId());
        body.putValue(Helpers.staticString("id"), userId);
        GValue nickname = GFactory.createStringValue(self.getNickname());
        body.putValue(Helpers.staticString("name"), nickname);
        request.putValue(Helpers.staticString("body"), body);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(SessionCallback dispatcher, Session session, GValue request, GArray<Object> context)
    {
        // Process user.
        Listenable handler = ArgBuilder.getNotifier(context);
        ShareGroup contact = ObjectFactory.createStateTracker();
        GValue body = request.getObject(Helpers.staticString("body"));
        if (null == body)
        {
            return;
        }
        // A missing id or name leaves null on the contact.
        String id = body.getString(Helpers.staticString("id"));
        String name = body.getString(Helpers.staticString("name"));
        contact.setSelf(true);
        contact.setGroupId(id);
        contact.setGroupName(name);
        handler.dispatchEvent(null, 2, 128, contact);
    }
}

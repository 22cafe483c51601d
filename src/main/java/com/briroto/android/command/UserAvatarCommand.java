package com.briroto.android.command;

import com.briroto.android.api.Member;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ContactStore;

/**
 * Finds a user by id or invite code and sends its avatar once that avatar is ready.
 */
class UserAvatarCommand implements Handler2
{
    public String getName()
    {
        return Helpers.staticString("get_user_avatar");
    }

    public void handle(SessionCallback dispatcher, Session handler, GArray<Object> data)
    {
        // Expects data[0] to be the user id String.
        String strId = (String) data.at(0);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue args = GFactory.createIntValue(2);
        args.put(Helpers.staticString("id"), strId);
        request.putValue(Helpers.staticString("arguments"), args);

        dispatcher.onSessionData(handler, request);
    }

    public void handleWithParams(SessionCallback dispatcher, Session handler, GValue params, GArray<Object> data)
    {
        final AppContext briroto = ArgBuilder.getBriroto(data);

        // The cast needs the user manager to be a ContactStore, or it throws.
        final ContactStore st = (ContactStore) briroto.getGroupSet();

        GValue arguments = params.getObject(Helpers.staticString("arguments"));
        if (null == arguments)
            return;

        String id = arguments.getString(Helpers.staticString("id"));
        Member target = null;
        if (null != id)
        {
            // The lookup by id goes through createGroup with false.
            target = st.createGroup(id, false);
            if (null == target)
            {
                GValue nrfMessage = GFactory.createStringValue(ErrorMessages.getUserNotFoundError());
                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), nrfMessage, id));
                return;
            }
        }
        else
        {
            String strCode = arguments.getString(Helpers.staticString("code"));
            if (null == strCode)
            {
                GValue nrfMessage = GFactory.createStringValue(ErrorMessages.getCodeOrIdRequiredError());

                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), nrfMessage, null));
                return;
            }
            target = st.findMemberByCode(strCode);
            if (null == target)
            {
                GValue nrfMessage = GFactory.createStringValue(ErrorMessages.getInviteCodeNotFoundError());
                handler.getHandlers().dispatch(dispatcher, handler, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), nrfMessage, strCode));
                return;
            }
        }

        // The send is deferred until the avatar reports ready through the callback.
        StateWatcher.attachCallback(target.getAvatar(), new SendTicketCallback(dispatcher, handler, briroto, target));
    }
}

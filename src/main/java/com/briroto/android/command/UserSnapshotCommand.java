package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ContactStore;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

/**
 * Handler for the "get_user_snapshot" method: sends a snapshot request for a user, and on receipt
 * resolves the user and asks for an image snapshot of them.
 */
class UserSnapshotCommand implements Handler2
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_user_snapshot");
    }

    @Override
    public void handle(SessionCallback dispatcher, Session session, GArray<Object> args)
    {
        // Request user snapshot.
        String codeOrId = (String)args.at(0);
        // Width, height and follow are passed through unchanged as values, so their types are
        // whatever the caller supplied.
        GValue width = (GValue)args.at(1);
        GValue height = (GValue)args.at(2);
        GValue follow = (GValue)args.at(3);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue arguments = GFactory.createIntValue(2);
        // The first argument goes out under "id" only; "code" is never set here, though the
        // receiving side checks "code" first.
        arguments.put(Helpers.staticString("id"), codeOrId);
        GValue snapshot = GFactory.createIntValue(2);
        snapshot.putValue(Helpers.staticString("width"), width);
        snapshot.putValue(Helpers.staticString("height"), height);
        snapshot.putValue(Helpers.staticString("follow"), follow);
        arguments.putValue(Helpers.staticString("snapshot"), snapshot);
        request.putValue(Helpers.staticString("arguments"), arguments);
        dispatcher.onSessionData(session, request);
    }

    @Override
    public void handleWithParams(final SessionCallback dispatcher, final Session session, GValue request, GArray<Object> context)
    {
        // Get user snapshot.
        AppContext briroto = ArgBuilder.getBriroto(context);
        ContactStore store = (ContactStore)briroto.getGroupSet();
        GValue arguments = request.getObject(Helpers.staticString("arguments"));
        if (null == arguments)
        {
            return;
        }
        String id = null;
        String code = arguments.getString(Helpers.staticString("code"));
        Member member = null;
        // A "code" lookup takes precedence over "id"; when both are present, "id" is ignored.
        if (null != code)
        {
            member = store.findMemberByCode(code);
            if (null == member)
            {
                GValue reason = GFactory.createStringValue(ErrorMessages.getInvalidCodeError());
                session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, code));
                return;
            }
        }
        else
        {
            id = arguments.getString(Helpers.staticString("id"));
            if (null == id)
            {
                GValue reason = GFactory.createStringValue(ErrorMessages.getCodeOrIdRequiredError());
                session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, id));
                return;
            }
            // The member is looked up or created by id with false as the second argument; a null
            // result is reported as an unknown user.
            member = store.createGroup(id, false);
            if (null == member)
            {
                GValue reason = GFactory.createStringValue(ErrorMessages.getUserNotFoundError());
                session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, id));
                return;
            }
            // A member found by id only has a code if it has an active ticket; with no active
            // ticket the request ends below without any error response.
            Ticket ticket = member.getActiveTicket();
            if (null != ticket)
            {
                code = ticket.getSubtitle();
            }
        }
        if (null == member || null == code)
        {
            return;
        }
        GValue snapshot = arguments.getObject(Helpers.staticString("snapshot"));
        if (null == snapshot)
        {
            return;
        }
        GValue width = snapshot.getObject(Helpers.staticString("width"));
        GValue height = snapshot.getObject(Helpers.staticString("height"));
        GValue follow = snapshot.getObject(Helpers.staticString("follow"));
        // All three of width, height and follow must be present, even though only width and height
        // go into the snapshot size.
        if (null == width || null == height || null == follow)
        {
            GValue reason = GFactory.createStringValue(ErrorMessages.getInvalidSnapshotError());
            session.getHandlers().dispatch(dispatcher, session, ErrorResponseCommand.name(), ArgBuilder.triple(getName(), reason, null));
            return;
        }
        GValue size = GFactory.createIntValue(2);
        size.putValue(Helpers.staticString("width"), width);
        size.putValue(Helpers.staticString("height"), height);
        // The snapshot is requested by ticket code, not user id, which is why a code is required
        // above.
        ImageSource image = briroto.requestInviteSnapshot(code, size, null);
        if (null == image)
        {
            return;
        }
        // The reply is sent later, from the callback, once the image source reports readiness;
        // nothing is sent back at this point.
        StateWatcher.attachCallback(image, new SnapshotCallback(dispatcher, session, briroto, member));
    }
}

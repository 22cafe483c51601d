/*
 * Stops watching a user. handle sends the given id in the arguments. handleWithParams finds the
 * member by id, or by code when no id is given, and calls stopWatching on it. Each lookup failure,
 * and a body with neither id nor code, is reported to ErrorResponseCommand with the command name,
 * a message and the offending value.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.ContactStore;
import com.briroto.android.api.Member;

class StopWatchingUserCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("stop_watching_user");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        String key = (String) args.at(0);
        GValue body = GFactory.createIntValue(2);
        body.put(Helpers.key("id"), key);

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("arguments"), body);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue request, GArray<Object> args) {
        ContactStore contacts = ArgBuilder.getBriroto(args).getContactStore();
        GValue body = request.getObject(Helpers.key("arguments"));
        // A message without arguments is dropped without an error response.
        if (null == body) { return; }
        Member user;
        String id = body.getString(Helpers.key("id"));
        // An id takes precedence: when both id and code are present, the code is never consulted.
        if (null != id) {
            // createGroup is called with false and used as the lookup; a null result is reported
            // as the user-not-found error.
            user = contacts.createGroup(id, false);
            if (null == user) {
                GValue error = GFactory.createStringValue(ErrorMessages.getUserNotFoundError());
                GArray<Object> triple = ArgBuilder.triple(getName(), error, id);
                context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
                return;
            }
        }
        else {
            // Without an id, the user is looked up by invite code
            String code = body.getString(Helpers.key("code"));
            if (null == code) {
                GValue error = GFactory.createStringValue(ErrorMessages.getCodeOrIdRequiredError());
                GArray<Object> triple = ArgBuilder.triple(getName(), error, null);
                context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
                return;
            }
            user = contacts.findMemberByCode(code);
            if (null == user) {
                GValue error = GFactory.createStringValue(ErrorMessages.getInviteCodeNotFoundError());
                GArray<Object> triple = ArgBuilder.triple(getName(), error, code);
                context.getHandlers().dispatch(callback, context, ErrorResponseCommand.name(), triple);
                return;
            }
        }
        // This is reached only with a non-null member from one of the two branches.
        user.stopWatching();
    }
}

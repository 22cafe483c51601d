/*
 * Builds and interprets the answer to a session request. handle sends a result, plus an optional
 * version and reason taken from argument positions 2 and 3. On an ok result, handleWithParams
 * registers the latest version, sends SessionInitCommand with the session's stored source, and
 * raises an event. On failure it raises an event only when the reason is the version-not-supported
 * message.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.api.Listenable;

class SessionResponseCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("session_response");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        // Position 0 is not read here; the callers shown put the AppContext there.
        String result = (String) args.at(1);
        int length = args.length();
        String version = (length > 2) ? (String) args.at(2) : null;
        String reason = (length > 3) ? (String) args.at(3) : null;

        GValue parameters = GFactory.createIntValue(2);
        parameters.put(Helpers.key("result"), result);
        if (null != version) {
            parameters.put(Helpers.key("version"), version);
        }
        if (null != reason) {
            parameters.put(Helpers.key("reason"), reason);
        }

        GValue response = ArgBuilder.buildMethodRequest(getName());
        response.putValue(Helpers.key("arguments"), parameters);

        callback.onSessionData(context, response);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) { return; }
        String result = body.getString(Helpers.key("result"));
        // Any result other than the literal "ok", including a missing one, falls into the failure
        // branch.
        if ((null != result) && (result.equals("ok"))) {
            context.getHandlers().registerVersion(ProtocolConstants.getLatestVersionNumber());
            new SessionInitCommand().handle(callback, context, ArgBuilder.single(context.getKey()));
            notifier.dispatchEvent(null, 1, 1, null);
        }
        else {
            String reason = body.getString(Helpers.key("reason"));
            // Failures with no reason, or with any other reason, are ignored silently.
            if (null == reason) { return; }
            if (reason.equals(ProtocolConstants.getVersionNotSupportedMessage())) {
                notifier.dispatchEvent(null, 2, 1048576, null);
            }
        }
    }
}

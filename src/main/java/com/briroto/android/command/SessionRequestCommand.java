/*
 * Negotiates the protocol version at session start. handle offers the latest version.
 * handleWithParams checks the peer's offer in order: arguments present, version present, numeric
 * and at least 1, not above the supported number, and accepted by the registry. It answers through
 * SessionResponseCommand with ok or failure, and every failure also closes the session right after
 * the response is sent.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class SessionRequestCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("session_request");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        GValue parameters = GFactory.createIntValue(2);
        parameters.put(Helpers.key("version"), ProtocolConstants.getLatestVersion());

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("arguments"), parameters);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) {
            sendFailureResponse(
                    callback,
                    context,
                    briroto,
                    ProtocolConstants.getInvalidArgumentsMessage());
            return;
        }
        String raw = body.getString(Helpers.key("version"));
        if (null == raw) {
            sendFailureResponse(
                    callback,
                    context,
                    briroto,
                    ProtocolConstants.getInvalidArgumentsMessage());
            return;
        }
        // Example: a raw value parsing to 0.5 is below 1 and gets the invalid-version message. A
        // value parsing to NaN is rejected the same way.
        double version = Helpers.parseDouble(raw);
        if (Double.isNaN(version) || (1 > version)) {
            sendFailureResponse(
                    callback,
                    context,
                    briroto,
                    ProtocolConstants.getInvalidVersionMessage());
            return;
        }

        respondToVersion(callback, context, briroto, version);
    }

    private static void respondToVersion(SessionCallback callback, Session context, AppContext briroto, double version) {
        if (version > ProtocolConstants.getVersionNumber()) {
            sendFailureResponse(
                    callback,
                    context,
                    briroto,
                    ProtocolConstants.getVersionNotSupportedMessage());
            return;
        }

        // registerVersion may still refuse a version that is within range. That case reuses the
        // invalid-version message rather than the not-supported one.
        if (!context.getHandlers().registerVersion(version)) {
            sendFailureResponse(
                    callback,
                    context,
                    briroto,
                    ProtocolConstants.getInvalidVersionMessage());
            return;
        }

        sendOkResponse(callback, context, briroto);
    }

    private static void sendOkResponse(SessionCallback callback, Session context, AppContext briroto) {
        // A two-element argument list makes SessionResponseCommand send only the result, with no
        // version or reason.
        GArray<Object> args = ArgBuilder.pair(briroto, Helpers.key("ok"));
        new SessionResponseCommand().handle(callback, context, args);
    }

    private static void sendFailureResponse(SessionCallback callback, Session context, AppContext briroto, String message) {
        // SessionResponseCommand reads positions 1 to 3, so "unknown" lands in the version field
        // and the message lands in the reason field.
        GArray<Object> args = ArgBuilder.quad(briroto, Helpers.key("failure"), Helpers.key("unknown"), message);
        new SessionResponseCommand().handle(callback, context, args);
        // Closing comes after the response, so the failure reason is sent before the session ends.
        callback.onSessionClosed(context);
    }
}

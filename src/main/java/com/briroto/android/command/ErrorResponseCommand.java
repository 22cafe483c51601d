package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Sends an error reply naming the request it answers, and passes received error arguments to the
 * notifier.
 */
class ErrorResponseCommand implements Handler2 {
    public static String name() {
        return Helpers.staticString("error_response");
    }

    public String getName() {
        return name();
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args) {
        int length = args.length();

        // Read the input arguments.
        String responseTo = (String)args.at(0);
        String errorCode = ((GValue)args.at(1)).getString();
        // The third argument is optional. Only two arguments means invalid_input is omitted.
        String invalidInput = (length > 2) ? ((String)args.at(2)) : null;

        // Build the request.
        GValue cmdValue = ArgBuilder.buildMethodRequest(getName());
        GValue argValue = GFactory.createIntValue(2);
        // Null fields are omitted, so an empty arguments object is still sent.
        if (null != responseTo) {
            argValue.put(Helpers.staticString("response_to"), responseTo);
        }
        if (null != errorCode) {
            argValue.put(Helpers.staticString("error_code"), errorCode);
        }
        if (null != invalidInput) {
            argValue.put(Helpers.staticString("invalid_input"), invalidInput);
        }
        cmdValue.putValue(Helpers.staticString("arguments"), argValue);

        // Fire notification.
        callback.onSessionData(session, cmdValue);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue params, GArray<Object> args) {
        // Extract source data.
        Listenable notifier = ArgBuilder.getNotifier(args);

        // Convert raw arguments to an object of the correct type.
        GValue argValue = params.getObject(Helpers.staticString("arguments"));
        // A reply without an arguments object is dropped and nothing is notified.
        if (null == argValue) {
            return;
        }

        // Reply with the arguments.
        notifier.dispatchEvent(null, 2, 2097152, argValue);
    }
}

package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Sends a dismissal for a notification code and passes received dismissal arguments to the
 * notifier.
 */
class DismissNotificationCommand implements Handler2 {
    public String getName() {
        return Helpers.staticString("dismiss_notification");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args) {
        // Input arguments.
        int type = (int)((GValue)args.at(1)).getLong();
        String code = (String)args.at(2);

        // Convert notification code and type.
        String notificationType = null;
        // Type 1 maps to a ticket invite and type 2 to a request invite. Any other type sends
        // nothing.
        if (1 == type) {
            notificationType = Helpers.staticString("ticket_invite");
        } else if (2 == type) {
            notificationType = Helpers.staticString("request_invite");
        } else {
            return;
        }

        // Build the request.
        GValue cmdValue = ArgBuilder.buildMethodRequest(getName());
        GValue argValue = GFactory.createIntValue(2);
        argValue.put(Helpers.staticString("type"), notificationType);
        // The code is written as given, even if args holds null at position 2.
        argValue.put(Helpers.staticString("code"), code);
        cmdValue.putValue(Helpers.staticString("arguments"), argValue);

        // Fire notification.
        callback.onSessionData(session, cmdValue);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue params, GArray<Object> args) {
        // Extract source data.
        Listenable notifier = ArgBuilder.getNotifier(args);

        // Convert raw arguments to an object of the correct type.
        GValue argValue = params.getObject(Helpers.staticString("arguments"));
        // No arguments object means no notification is sent.
        if (null == argValue) {
            return;
        }

        // Reply with the arguments.
        notifier.dispatchEvent(null, 2, 32768, argValue);
    }
}

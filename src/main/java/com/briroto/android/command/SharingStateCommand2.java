/*
 * Reports the local sharing state. handle sends whether sharing is on, the current time and, when
 * an active ticket qualifies, the latest expiry among the active tickets in history.
 * handleWithParams passes a received arguments value to the notifier as an event.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;

class SharingStateCommand2 implements Handler2 {

    public static String name() {
        return Helpers.key("sharing_state");
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        // Starting at 0 means a ticket with expiry 0 or below is never chosen. The strict
        // comparison keeps the first ticket on ties, so expiries 5, 9, 9 pick the second ticket.
        long latest = 0;
        Ticket recipient = null;
        GArray<Ticket> tickets = briroto.getHistoryManager().getTickets();
        for (int ii = 0, length = tickets.length(); ii < length; ii++) {
            Ticket ticket = tickets.at(ii);
            // Inactive tickets are skipped, so active tickets listed after them are still
            // considered.
            if (!ticket.isActive()) {
                continue;
            }
            long timestamp = ticket.getExpireTime();
            if (latest < timestamp) {
                latest = timestamp;
                recipient = ticket;
            }
        }

        GValue parameters = GFactory.createIntValue(2);
        parameters.put(Helpers.key("sharing"), briroto.isSharing());
        parameters.put(Helpers.key("current_time"), briroto.getTime());
        // expire_time is omitted entirely, not sent as 0, when no active ticket qualified.
        if (null != recipient) {
            parameters.put(Helpers.key("expire_time"), latest);
        }

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("arguments"), parameters);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) { return; }
        // The body is forwarded without checking its fields.
        notifier.dispatchEvent(null, 2, 1024, body);
    }
}

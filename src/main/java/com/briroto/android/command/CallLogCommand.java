package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.TicketEntry;

/**
 * Sends call records as invites and passes the decoded invites back through the notifier.
 */
class CallLogCommand implements Handler2 {
    public String getName() {
        return Helpers.staticString("call_log");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args) {
        // Input arguments.
        GArray calls = (GArray)args.at(1);

        // Convert calls to the request body.
        GValue cmdValue = ArgBuilder.buildMethodRequest(getName());
        GValue bodyValue = GFactory.createIntValue(1);
        // Only the base invite fields are written, because putInvite passes false and leaves out
        // code and view data.
        putCalls(calls, bodyValue);
        cmdValue.putValue(Helpers.staticString("body"), bodyValue);

        // Fire notification.
        callback.onSessionData(session, cmdValue);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue params, GArray<Object> args) {
        // Extract calls from input JSON.
        GValue callList = params.getObject(Helpers.staticString("body"));
        GVector calls = new GVector<Invite2>();
        // A null body leaves the vector empty, and the notifier is still called with it.
        readCalls(calls, callList);

        // Reply with the extracted calls.
        Listenable notifier = ArgBuilder.getNotifier(args);
        notifier.dispatchEvent(null, 2, 2, calls);
    }

    public static void putCalls(GArray<Invite2> calls, GValue value) {
        int length = calls.length();
        for (int i = 0; i < length; i++) {
            Invite2 call = calls.at(i);

            // Convert call information and add the
            // corresponding element to the list.
            GValue msgValue = GFactory.createIntValue(2);
            TicketCodec.putInvite(call, msgValue);
            value.append(msgValue);
        }
    }

    public static void readCalls(GVector<Invite2> calls, GValue value) {
        // Abort if there are no invitations to read.
        if (null == value) {
            return;
        }

        // Unpack each individual invitation, one-by-one.
        int length = value.size();
        for (int i = 0; i < length; i++) {
            // Extract the invitation details and store the corresponding object.
            GValue invValue = value.getObjectAt(i);
            TicketEntry invite = (TicketEntry)BrirotoFactory.createInvite(6, null, null);
            // The error result is ignored, so an invite missing its type is still
            // added with its default fields.
            TicketCodec.readInvite(invite, invValue);
            calls.addElement(invite);
        }
    }
}

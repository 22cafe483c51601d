/*
 * Sends and receives member lists. handle takes all members when the kind argument is "standalone"
 * and the contact store's member list otherwise, then encodes them with the full flag.
 * handleWithParams decodes received contacts into a new vector and dispatches it to the notifier.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Listenable;

class UsersListCommand2 implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("users_list");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        // Positions 1 and 2 must be GValue objects holding the kind string and the full flag.
        String kind = ((GValue) args.at(1)).getString();
        boolean full = ((GValue) args.at(2)).getBoolean();
        GArray users = kind.equals("standalone") ?
                (briroto.getContactStore().getAllMembers()) : (briroto.getContactStore().getMembers());

        GValue request = ArgBuilder.buildMethodRequest(getName());

        GValue body = GFactory.createIntValue(1);
        ContactCodec.putContacts(users, body, full);
        request.putValue(Helpers.key("body"), body);

        callback.onSessionData(context, request);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);

        // The vector is created before the body check, so a message without a body still allocates
        // it but dispatches nothing.
        GVector users = new GVector<>();
        GValue body = params.getObject(Helpers.key("body"));
        if (null == body) { return; }
        ContactCodec.readContacts(users, body);
        notifier.dispatchEvent(null, 2, 65536, users);
    }
}

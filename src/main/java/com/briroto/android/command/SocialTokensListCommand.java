/*
 * Sends and receives the list of social account tokens. handle turns each entry of the second
 * argument into a token with a type, a signed-in flag and an optional account name, appends them
 * to the body, and sends it. handleWithParams forwards a received body to the notifier.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.api.Listenable;

class SocialTokensListCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("social_tokens_list");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(1);
        @SuppressWarnings("unchecked")
        GArray<GVector<GValue>> tokens = (GArray<GVector<GValue>>) args.at(1);
        for (int ii = 0, length = tokens.length(); ii < length; ii++) {
            GVector<GValue> token = tokens.at(ii);
            String type = token.at(0).getString();
            boolean signedIn = token.at(1).getBoolean();
            String accountName = token.at(2).getString();
            addSocialToken(body, type, signedIn, accountName);
        }
        request.putValue(Helpers.key("body"), body);
        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("body"));
        if (null == body) { return; }
        notifier.dispatchEvent(null, 2, 16, body);
    }

    /**
     * A null accountName leaves the account_name key out instead of storing null. Each call
     * appends one new entry to tokens.
     */
    public static void addSocialToken(GValue tokens, String type, boolean signedIn, String accountName) {
        GValue token = GFactory.createIntValue(2);
        token.put(Helpers.key("type"), type);
        token.put(Helpers.key("signed_in"), signedIn);
        if (null != accountName) {
            token.put(Helpers.key("account_name"), accountName);
        }
        tokens.addObject(token);
    }
}

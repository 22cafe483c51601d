/*
 * Exchanges the brand string after version negotiation. handle sends the given token under "brand"
 * in the arguments. handleWithParams stores a received brand on the session through setSource and
 * ignores messages that lack arguments or a brand.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class SessionInitCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("session_init");
    }

    @Override
    public void handle(SessionCallback controller, Session context, GArray<Object> args) {
        // SessionResponseCommand passes context.getKey() here after an ok response.
        String token = (String) args.at(0);

        GValue parameters = GFactory.createIntValue(2);
        parameters.put(Helpers.key("brand"), token);

        GValue init = ArgBuilder.buildMethodRequest(getName());
        init.putValue(Helpers.key("arguments"), parameters);

        controller.onSessionData(context, init);
    }

    @Override
    public void handleWithParams(SessionCallback controller, Session context, GValue params, GArray<Object> args) {
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) { return; }
        String source = body.getString(Helpers.key("brand"));
        if (null == source) { return; }
        // This value is later read back through Session.getKey.
        context.setSource(source);
    }
}

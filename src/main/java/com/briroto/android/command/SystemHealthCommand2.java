/*
 * Reports network and battery health. handle reads the Lockable and Settings state from AppContext
 * and sends it as status strings. handleWithParams forwards received arguments to the notifier.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Lockable;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Settings;

class SystemHealthCommand2 implements Handler2 {

    public static String name() {
        return Helpers.key("system_health");
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        Lockable lockable = briroto.getLockable();
        Settings settings = briroto.getSettings();

        GValue parameters = GFactory.createIntValue(2);
        parameters.put(Helpers.key("network"),
                lockable.isFailing()
                ? Helpers.key("failure")
                : Helpers.key("ok"));
        // Battery maps three ways: a normal setting gives ok; otherwise an expired setting gives
        // force, and anything else gives low. isExpired is consulted only when isNormal is false.
        parameters.put(Helpers.key("battery"),
                settings.isNormal()
                ? Helpers.key("ok")
                : (settings.isExpired() ? Helpers.key("force") : Helpers.key("low")));

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("arguments"), parameters);

        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("arguments"));
        if (null == body) { return; }
        // The received health values are forwarded without checking their fields.
        notifier.dispatchEvent(null, 2, 512, body);
    }
}

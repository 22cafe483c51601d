/*
 * Sends an argument-free request under this command's name. On receipt it calls onTimeout on the
 * AppContext settings without reading any of the incoming parameters.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.Settings;

class SetBatteryForceCommand implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("set_battery_force");
    }

    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        GValue request = ArgBuilder.buildMethodRequest(getName());
        callback.onSessionData(context, request);
    }

    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        AppContext briroto = ArgBuilder.getBriroto(args);
        Settings settings = briroto.getSettings();
        // This runs for every received message of this command, even one with no arguments or
        // body.
        settings.onTimeout();
    }
}

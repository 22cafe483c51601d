/*
 * Collects one keyed object describing the device and the host app. device_id comes from the
 * ticket session; device name, model, package, label and version come from the hal DeviceInfo
 * helper, written fully qualified because this class has the same simple name. It also adds a hash
 * of the app id and the local member's nickname.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Member;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketSession;

class DeviceInfo
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods


    public static GValue deviceInfo(AppContext appContext)
    {
        TicketSession ticket_session = appContext.getTicketSession();
        PlatformContext platform_context = appContext.getContext();
        GValue info = GFactory.createIntValue(2);
        info.put(Helpers.key("device_id"), ticket_session.getDeviceId());
        info.put(Helpers.key("device_name"), com.briroto.android.hal.DeviceInfo.getDeviceName());
        info.put(Helpers.key("device_model"), com.briroto.android.hal.DeviceInfo.getModel());
        info.put(Helpers.key("app_id"), com.briroto.android.hal.DeviceInfo.getPackageName(platform_context.getContext()));
        info.put(Helpers.key("app_name"), com.briroto.android.hal.DeviceInfo.getAppLabel(platform_context.getContext()));
        info.put(Helpers.key("app_version"), com.briroto.android.hal.DeviceInfo.getVersionName(platform_context.getContext()));
        // api_key holds what sha1String returns for the app id, not the app id itself.
        String api_key_hash = com.briroto.android.hal.DeviceInfo.sha1String(appContext.getAppId());
        info.put(Helpers.key("api_key"), api_key_hash);
        // Requires getGroupSet().getSelf() to return a member, because its nickname is read
        // without a null check.
        Member local_member = appContext.getGroupSet().getSelf();
        info.put(Helpers.key("user_nickname"), local_member.getNickname());
        return info;
    }
}

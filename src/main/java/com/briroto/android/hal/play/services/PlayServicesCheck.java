package com.briroto.android.hal.play.services;

import android.content.Context;

/**
 * Whether Play Services is installed, and in which version; the same checks as
 * hal.gms.common.PlayServicesCheck under the names the activity recognition code uses.
 */
public class PlayServicesCheck
{
    public static boolean isInstalled(Context context)
    {
        return com.briroto.android.hal.gms.common.PlayServicesCheck.isAvailable(context);
    }

    public static boolean isVersionAtLeast(Context context, int version)
    {
        return com.briroto.android.hal.gms.common.PlayServicesCheck.hasMinimumVersion(context, version);
    }
}

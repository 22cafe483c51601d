package com.briroto.android.hal.gms.common;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Whether Play Services can be used: its client library must be in the app and the Play Services
 * app installed on the device, in a recent enough version.
 */
public class PlayServicesCheck
{
    private static Boolean libraryPresent;

    /**
     * Looks the client library up once, so later checks are cheap.
     */
    public static synchronized boolean init()
    {
        if (null == libraryPresent)
        {
            try
            {
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                libraryPresent = Boolean.TRUE;
            }
            catch (Throwable e)
            {
                libraryPresent = Boolean.FALSE;
            }
        }
        return libraryPresent.booleanValue();
    }

    public static boolean isAvailable(Context context)
    {
        return init() && (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
    }

    public static boolean hasMinimumVersion(Context context, int version)
    {
        try
        {
            return init() && (context.getPackageManager().getPackageInfo(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionCode >= version);
        }
        catch (Throwable e)
        {
            return false;
        }
    }
}

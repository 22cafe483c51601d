// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
// served as a jar here): tells from the package manager whether the Play services app is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil
{
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 4000000;

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if ((null != info.applicationInfo) && !info.applicationInfo.enabled)
            {
                return ConnectionResult.SERVICE_DISABLED;
            }
            return (info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE)
                    ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}

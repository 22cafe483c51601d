package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device connectivity for the hal connections (the per-session monitor is net.NetworkMonitor).
 */
class NetworkMonitor
{
    /**
     * False only when the device reports no connected network; true when it cannot be asked.
     */
    public static boolean isConnected()
    {
        Context context = PermissionChecker.getContext(null);
        if (null == context) return true;
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (null != info) && info.isConnected();
        }
        catch (Throwable t)
        {
            return true;
        }
    }

    public static boolean isOnWifi(Context context)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (null != info) && info.isConnected() && (ConnectivityManager.TYPE_WIFI == info.getType());
        }
        catch (Throwable t)
        {
            return false;
        }
    }
}

/*
 * Logs network connectivity changes for diagnostics. Constructing the receiver registers it with
 * the controller's context for connectivity changes and for background-data setting changes. Each
 * broadcast then has its extras dumped, along with any network info it carries. A single
 * unregister call removes both registrations.
 */
package com.briroto.android.kit.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.briroto.android.hal.BundleUtils;
import com.briroto.android.net.DiagLog;

class ConnectivityReceiver extends BroadcastReceiver
{
    public ConnectivityReceiver()
    {
        // The same receiver is registered twice, once per action, and onReceive tells the two
        // apart by the action string.
        SendController.getInstance(null).getContext().registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        SendController.getInstance(null).getContext().registerReceiver(this, new IntentFilter("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED"));
    }

    final void unregister()
    {
        try
        {
            // unregisterReceiver drops every filter registered for this receiver. Calling it again
            // throws, and that exception is logged and swallowed here.
            SendController.getInstance(null).getContext().unregisterReceiver(this);
        }
        catch (Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
        {
            DiagLog.log(2, "@@@ CONNECTIVITY_ACTION...");

            Bundle extras = intent.getExtras();
            if (null != extras)
            {
                BundleUtils.dump(extras);
            }

            // Each network-info extra is read in its own try, so a failure on the first one still
            // lets the second be logged.
            try
            {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != info)
                {
                    DiagLog.log(2, "-=- EXTRA_NETWORK_INFO -=-");
                    PhoneStateLabels.logNetworkInfo(info);
                }
            }
            catch (Exception ex)
            {
                DiagLog.logThrowable(ex, false);
            }

            try
            {
                NetworkInfo info2 = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                if (null != info2)
                {
                    DiagLog.log(2, "-=- EXTRA_OTHER_NETWORK_INFO -=-");
                    PhoneStateLabels.logNetworkInfo(info2);
                }
            }
            catch (Exception ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }
        else if ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action))
        {
            DiagLog.log(2, "@@@ ACTION_BACKGROUND_DATA_SETTING_CHANGED...");

            Bundle extras = intent.getExtras();
            if (null != extras)
            {
                BundleUtils.dump(extras);
            }

            // The cast selects the NetworkInfo overload for the null argument.
            PhoneStateLabels.logNetworkInfo((NetworkInfo) null);
        }
    }
}

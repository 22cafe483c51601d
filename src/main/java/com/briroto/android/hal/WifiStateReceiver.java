/*
 * Turns Wi-Fi network state broadcasts into callbacks on the owner's SocketListener. A connected
 * state produces onConnected with NetworkDetails built from the intent's Wi-Fi info. A
 * disconnected state produces onDisconnected(null), and intermediate states are ignored.
 * Broadcasts that arrive after stop has cleared the listener are dropped.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Broadcast receiver for handling WiFi connectivity change events.
 */
class
WifiStateReceiver
    extends BroadcastReceiver
{
    /*package*/ final WifiNetworkProvider owner;

    /**
     * Creates the receiver for the given provider.
     *
     */
    /*package*/
    WifiStateReceiver(
        WifiNetworkProvider owner
    )
    {
        this.owner = owner;
    }

    /**
     * Called when the receiver method is invoked.
     *
     */
    public void
    onReceive(
        Context context,
        Intent intent
        )
    {
        try
        {
            if (null == owner.listener)
            {
                return;
            }

            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A missing network-info extra makes this throw, and the catch swallows it, so the
                // intent is ignored.
                NetworkInfo.State state = info.getState();
                if (NetworkInfo.State.CONNECTED == state)
                {
                    WifiInfo connection = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    // When the Wi-Fi info extra is absent, toNetwork throws on the null value and
                    // the notification is dropped by the catch.
                    this.owner.listener.onConnected(WifiNetworkProvider.toNetwork(connection));
                }
                else if (NetworkInfo.State.DISCONNECTED == state)
                {
                    this.owner.listener.onDisconnected(null);
                }
            }
        }
        catch (Throwable ignore)
        {
        }
    }
}

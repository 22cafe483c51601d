/*
 * Reports Wi-Fi connection changes, and the current network's SSID and BSSID, as NetworkDetails.
 * setListener stores the listener and registers a WifiStateReceiver for network state changes,
 * which calls back into that listener. getSocket queries WifiManager directly whenever it is
 * called. stop unregisters the receiver and clears the context, so setListener and getSocket need
 * a fresh provider after it.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WiFi network information data provider implementation.
 */
class
WifiNetworkProvider
    implements SocketTransport
{
    /**
     * Creates the provider for the given context.
     */
    public
    WifiNetworkProvider(
        Context context
    )
    {
        this.context = context;
    }

    private Context           context;
    /*package*/ SocketListener  listener;
    private WifiStateReceiver receiver;

    // SocketTransport interface
    /** @see com.briroto.android.hal.SocketTransport.setListener */
    public void
    setListener(
        SocketListener listener
    )
    {
        // Set what we're listening for
        this.listener = listener;

        // Set up the filter/receiver, then register them
        this.receiver = new WifiStateReceiver(this);
        // Registration happens here rather than in the constructor, so no broadcasts arrive before
        // a listener exists.
        context.registerReceiver(this.receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** @see com.briroto.android.hal.SocketTransport.stop */
    public void
    stop()
    {
        context.unregisterReceiver(receiver);
        // From here on, getSocket fails on the null context inside its try and returns null.
        context  = null;
        receiver = null;
        listener = null;
    }

    /** @see com.briroto.android.hal.SocketTransport.configure */
    public void
    configure(
        boolean useCustomPort,
        int port
    )
    {
        // Not applicable
    }

    /** @see com.briroto.android.hal.SocketTransport.getSocket */
    public NetworkDetails
    getSocket()
    {
        NetworkDetails network = null;

        try
        {
            // Any failure while getting the service or connection info is caught and yields null.
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifiManager.getConnectionInfo();

            // Return values
            if (null != connection)
            {
                // A null connection info also leaves the result null.
                network = toNetwork(connection);
            }
        }
        catch (Throwable ignore)
        {
        }

        return network;
    }

    public static NetworkDetails
    toNetwork(
        WifiInfo connection
    )
    {
        // Copies only the SSID and BSSID. WifiStateReceiver uses the same conversion for the Wi-Fi
        // info carried in broadcasts.
        return new NetworkDetails(connection.getSSID(),
                                  connection.getBSSID());
    }
}

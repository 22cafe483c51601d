package com.briroto.android.net;

import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.SocketTransport;
import com.briroto.android.hal.WifiNetwork;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks the current WiFi network and attaches the context to the hotspot whose SSID matches,
 * deactivating all the others.
 */
class WifiMonitor implements WifiScanner
{
    public WifiMonitor()
    {
        // Create hashtable of all managed WiFi networks.
        m_networks = new Hashtable();
    }

    public void setWifiListener(WifiHotspot network)
    {
        // Grab the SSID of the associated network.
        String ssid = network.getSSID();

        // Adds the network to the list of managed networks.
        m_networks.put(ssid, network);
    }

    public void start(AppContext context)
    {
        // Grab the platform specific WiFi Scanner interface.
        m_context = context;
        m_wifiManager = HalFactory.createWifiManager(
            m_context.getContext().getContext(),
            m_context.getHandler());
        // The manager reports connection changes back through onConnected and onDisconnected.
        m_wifiManager.setListener(Helpers.wrapThis(this));
    }

    public void stop()
    {
        // Let's release our network connection.
        deactivateAll();

        // Stop our scan and clear our context.
        m_wifiManager.stop();
        // Nulling the context makes late callbacks return early through the guards in onConnected
        // and onDisconnected.
        m_wifiManager = null;
        m_context = null;
    }

    @Override
    public void setActive(boolean active)
    {
        // If we're activating, then we should scan.
        if (active)
        {
            // Grab current connection.
            WifiNetwork current = m_wifiManager.getSocket();

            // If we have current connection, evaluate it.
            if (null != current)
            {
                // Reports the current connection to re-evaluate it; a network equal to the current
                // one is ignored there.
                onConnected(current);
            }
            else
            {
                onDisconnected(current);
            }
        }
    }

    public SocketTransport getScanner()
    {
        // Return the scanner interface.
        return m_wifiManager;
    }

    public void onConnected(WifiNetwork network)
    {
        // Guard against shut down calls.
        if ((null == m_context) || (null == network))
        {
            return;
        }

        // Grab the SSID.
        String ssid = network.getSSID();

        // Bail out if the SSID is empty.
        if (Helpers.isEmpty(ssid))
        {
            return;
        }

        // Is this a newly connected network
        if (network.isEqual(m_currentNetwork))
        {
            return;
        }
        else
        {
            DiagLog.log(3, "[WifiManager.connected] Connected to: " + ssid);
            // The network is recorded as current before the SSID lookup, so an unknown SSID still
            // counts as current and is not rechecked.
            m_currentNetwork = network;
        }

        // Deactivate if any currently active.
        deactivateAll();

        // Removes the quotes around the SSID.
        ssid = ssid.replace("\"", "");

        // Grab the associated network.
        WifiHotspot hotspot = (WifiHotspot)m_networks.get(ssid);

        // Guard against null.
        if (null == hotspot)
        {
            return;
        }

        // Attach the context.
        hotspot.attachBriroto(m_context);
    }

    public void onDisconnected(WifiNetwork network)
    {
        // Guard against shut down calls.
        if (null == m_context)
        {
            return;
        }

        // Disconnected, so let's deactivate all hotspots.
        deactivateAll();

        // All hotspots are deactivated, so disconnect.
        m_currentNetwork = null;

        DiagLog.log(3, "[WifiManager.disconnected]");
    }

    private void deactivateAll()
    {
        // Iterates through list of managed networks.
        Enumeration deactivates = m_networks.keys();

        // Iterates through all managed networks.
        while (deactivates.hasMoreElements())
        {
            // Get the key of the network.
            String ssid = (String)deactivates.nextElement();

            // Get the instance of the network.
            WifiHotspot hotspot = (WifiHotspot)m_networks.get(ssid);

            // Deactivate the network.
            hotspot.deactivate();
        }
    }

    private SocketTransport m_wifiManager;
    private AppContext      m_context;
    private WifiNetwork     m_currentNetwork;
    private Hashtable       m_networks;
}

package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * A Wi-Fi network: its SSID and the BSSID of the access point.
 */
class NetworkDetails implements WifiNetwork
{
    private final String ssid;
    private final String bssid;

    public NetworkDetails(String ssid, String bssid)
    {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSSID()
    {
        return ssid;
    }

    public String getBSSID()
    {
        return bssid;
    }

    public boolean isEqual(GCommon object)
    {
        if (!(object instanceof WifiNetwork)) return false;
        WifiNetwork other = (WifiNetwork) object;
        return Helpers.safeEquals(ssid, other.getSSID()) && Helpers.safeEquals(bssid, other.getBSSID());
    }
}

package com.briroto.android.hal;

import com.briroto.android.core.GComparable;

/**
 *  Wifi Network represents a Wifi network.
 */
public interface WifiNetwork extends GComparable
{
    /**
     *  Returns the service set identifier, i.e. the network name.
     * @return Network SSID.
     */
    String getSSID();
    
    /**
     * Gets the basic service set identifier.
     * @return BSSID of the network.
     */
    String getBSSID();
}

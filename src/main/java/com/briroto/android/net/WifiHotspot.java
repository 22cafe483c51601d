/*
 * Package-private hotspot handle that gives its SSID, attaches to a session and deactivates.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;

interface WifiHotspot extends GCommon
{
    public String getSSID();
    public void attachBriroto(AppContext briroto);
    public void deactivate();
}

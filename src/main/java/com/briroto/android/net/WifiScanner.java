/*
 * A socket listener that scans Wi-Fi for a session, reports to one WifiHotspot listener, can be
 * switched active or inactive, and exposes its transport.
 */
package com.briroto.android.net;

import com.briroto.android.hal.SocketListener;
import com.briroto.android.hal.SocketTransport;

public interface WifiScanner extends SocketListener
{
    public void setWifiListener(WifiHotspot listener);
    public void start(AppContext briroto);
    public void stop();
    public void setActive(boolean active);
    public SocketTransport getScanner();
}

/*
 * Callbacks telling a listener that a WifiNetwork socket connected or disconnected.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface SocketListener extends GCommon
{
    public void onConnected(WifiNetwork socket);
    public void onDisconnected(WifiNetwork socket);
}

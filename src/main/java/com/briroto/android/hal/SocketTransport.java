/*
 * Contract for a socket transport: configure it, get its WifiNetwork socket, set a SocketListener,
 * and stop it.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface SocketTransport extends GCommon
{
    public void configure(boolean use_https, int sessionLength);
    public WifiNetwork getSocket();
    public void setListener(SocketListener listener);
    public void stop();
}

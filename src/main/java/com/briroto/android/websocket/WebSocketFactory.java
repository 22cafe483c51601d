/*
 * Creates the WebSocketClient behind the public interface and reports its protocol version.
 */
package com.briroto.android.websocket;

public class WebSocketFactory
{
    public static WebSocketConnection create()
    {
        return new WebSocketClient();
    }

    public static int getVersion()
    {
        return WebSocketClient.PROTOCOL_VERSION;
    }
}

/*
 * Callbacks a connection delivers: onOpen after the upgrade, onText or onBinary per complete
 * message, onClose with a code, onClosed on transport close.
 */
package com.briroto.android.websocket;

import com.briroto.android.core.GCommon;

public interface WebSocketListener extends GCommon
{
    public void onOpen(WebSocketConnection connection);
    public void onClosed(WebSocketConnection connection);
    public void onClose(WebSocketConnection connection, int code);
    public void onText(WebSocketConnection connection, String message);
    public void onBinary(WebSocketConnection connection, byte[] message);
}

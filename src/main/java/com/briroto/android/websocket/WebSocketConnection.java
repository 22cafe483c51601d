/*
 * Public client API: connect with a listener, send text or binary, close, and choose the
 * schedulers that receive event and message callbacks.
 */
package com.briroto.android.websocket;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

public interface WebSocketConnection extends GCommon
{
    public void connect(String url, WebSocketListener listener);
    public void close();
    public void sendText(String message);
    public void sendBinary(byte[] message);
    public void setEventHandler(GScheduler scheduler);
    public void setMessageHandler(GScheduler scheduler);
    public void setMaskOutgoing(boolean mask);
}

/*
 * Lets WebSocketClient run the listener's onClosed on its event scheduler once the transport
 * reports closed.
 */
package com.briroto.android.websocket;

class ClosedTask implements Runnable {
    private WebSocketConnection connection;
    private WebSocketListener listener;

    public ClosedTask(WebSocketConnection connection, WebSocketListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    public void run() {
        listener.onClosed(connection);
    }
}

/*
 * Hands one complete binary message to the listener's onBinary, so WebSocketClient can run the
 * delivery on its message scheduler.
 */
package com.briroto.android.websocket;

class BinaryMessageTask implements Runnable {
    private WebSocketConnection connection;
    private WebSocketListener listener;
    private byte[] data;

    public BinaryMessageTask(WebSocketConnection connection, WebSocketListener listener, byte[] data) {
        this.connection = connection;
        this.listener = listener;
        this.data = data;
    }

    public void run() {
        listener.onBinary(connection, data);
    }
}

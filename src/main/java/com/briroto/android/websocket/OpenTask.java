/*
 * Lets WebSocketClient run the listener's onOpen on its event scheduler after the upgrade reply
 * has been accepted.
 */
package com.briroto.android.websocket;

class OpenTask implements Runnable {
    private WebSocketConnection connection;
    private WebSocketListener listener;

    public OpenTask(WebSocketConnection connection, WebSocketListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    public void run() {
        listener.onOpen(connection);
    }
}

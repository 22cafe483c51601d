/*
 * Carries a close code to the listener's onClose; WebSocketClient posts it with the peer's code,
 * or with 0 on a transport error.
 */
package com.briroto.android.websocket;

class CloseTask implements Runnable {
    private WebSocketConnection connection;
    private WebSocketListener listener;
    private int code;

    public CloseTask(WebSocketConnection connection, WebSocketListener listener, int code) {
        this.connection = connection;
        this.listener = listener;
        this.code = code;
    }

    public void run() {
        listener.onClose(connection, code);
    }
}

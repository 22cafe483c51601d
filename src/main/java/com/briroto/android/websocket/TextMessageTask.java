/*
 * Hands one complete, UTF-8-decoded text message to the listener's onText, run on
 * WebSocketClient's message scheduler.
 */
package com.briroto.android.websocket;

class TextMessageTask implements Runnable {
    private WebSocketConnection connection;
    private WebSocketListener listener;
    private String text;

    public TextMessageTask(WebSocketConnection connection, WebSocketListener listener, String text) {
        this.connection = connection;
        this.listener = listener;
        this.text = text;
    }

    public void run() {
        listener.onText(connection, text);
    }
}

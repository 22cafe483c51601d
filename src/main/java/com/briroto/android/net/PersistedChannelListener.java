package com.briroto.android.net;

import com.briroto.android.websocket.WebSocketConnection;
import com.briroto.android.websocket.WebSocketListener;

/**
 * Relays WebSocket events to the owning channel; a null channel listener means the channel is
 * closing, so every callback checks it first.
 */
class PersistedChannelListener implements WebSocketListener {

    // Constructor
    public PersistedChannelListener(PersistedChannel channel) {
        _channel = channel;
    }

    // WebSocketListener overrides

    @Override
    public void onOpen(WebSocketConnection connection) {
        // Handle case where channel is closing
        if (null == _channel._listener) {
            return;
        }

        // Success!  Reset backoff
        _channel._active = true;
        // Backoff is reset only after a successful open, so repeated failures keep growing the
        // retry delay.
        _channel._backoff.reset();

        // Notify our listener
        _channel._listener.onOpen(_channel);
    }

    @Override
    public void onClosed(WebSocketConnection connection) {
        // Handle case where channel is closing
        if (null == _channel._listener) {
            return;
        }

        // Only proceed if no retry is pending yet, so repeated close
        // events are handled once
        if (null == _channel._retryTimer) {
            // Teardown current transport
            _channel._active = false;

            // Retry connection, if applicable
            _channel.onTransportFailed();
        }
    }

    /**
     * Any close code takes the same path, so the retry decision lives only in onClosed.
     */
    @Override
    public void onClose(WebSocketConnection connection, int code) {
        // Handle like a plain close
        this.onClosed(connection);
    }

    @Override
    public void onText(WebSocketConnection connection, String text) {
        // Relay message to our listener
        if (null != _channel._listener) {
            _channel._listener.onText(_channel, text);
        }
    }

    @Override
    public void onBinary(WebSocketConnection connection, byte[] data) {
        // Relay message to our listener
        if (null != _channel._listener) {
            _channel._listener.onBinary(_channel, data);
        }
    }

    // Heap data
    private PersistedChannel _channel;
}

package com.briroto.android.net;

import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Helpers;
import com.briroto.android.websocket.WebSocketConnection;
import com.briroto.android.websocket.WebSocketFactory;
import com.briroto.android.websocket.WebSocketListener;

/**
 * Websocket wrapper that replaces a failed transport after a backoff delay until close is called.
 * It connects only once; after close, connect still returns early.
 */
public class PersistedChannel
    implements WebSocketConnection
{
    //  private members.
    private boolean _open;
    private boolean _started;
    protected boolean _active;
    private boolean _binary;
    private GScheduler _scheduler;
    private String _url;
    WebSocketListener _listener;
    private WebSocketConnection _transport;
    RetryTimer _retryTimer;
    RetryBackoff _backoff;

    //  public methods.
    public PersistedChannel(GScheduler scheduler) {
        _open = false;
        _started = false;
        _binary = false;
        _active = false;
        _scheduler = scheduler;
        _backoff = new RetryBackoff();
    }

    //  interface methods.
    public void connect(String socketUrl, WebSocketListener listener) {
        //  check if we are already started.
        if (_started) {
            return;
        }

        //  mark as open.
        _open = true;
        _started = true;

        //  cache connection values.
        _url = socketUrl;
        _listener = listener;

        //  connect the transport.
        connectTransport();
    }

    public void close() {
        //  check if already closed.
        if (!_open) {
            return;
        }

        //  mark as closed.
        _open = false;

        //  close any transport.
        if (null != _transport) {
            _transport.close();
            _transport = null;
        }

        //  cancel the timer.
        if (null != _retryTimer) {
            _scheduler.cancel(_retryTimer);
            _retryTimer = null;
        }

        //  clear listener.
        _listener = null;
    }

    public void sendText(String payload) {
        //  check if transport is connected.
        if (null != _transport) {
            //  send it on.
            _transport.sendText(payload);
        }
    }

    public void sendBinary(byte[] payload) {
        //  check if transport is connected.
        if (null != _transport) {
            //  send it on.
            _transport.sendBinary(payload);
        }
    }

    /**
     * Needs a live transport, so this must not be called between a failure and the next reconnect.
     */
    public void setEventHandler(GScheduler handler) {
        //  pass the handler on to the transport.
        _transport.setEventHandler(handler);
    }

    public void setMessageHandler(GScheduler handler) {
        //  pass the handler on to the transport.
        _transport.setMessageHandler(handler);
    }

    public void setMaskOutgoing(boolean maskOutgoing) {
        //  applied to each new transport.
        _binary = maskOutgoing;
    }

    //  private methods.
    private void connectTransport() {
        //  create the transport.
        _transport = WebSocketFactory.create();
        // The saved masking setting is applied to every new transport, so it survives reconnects.
        _transport.setMaskOutgoing(_binary);
        _transport.connect(_url, new PersistedChannelListener( Helpers.wrap( this ) ) );
    }

    /**
     * Uses the listener without a check, so a failure reported after close would hit a null
     * listener.
     */
    protected void onTransportFailed() {
        //  null the transport.
        _transport = null;

        //  send an event.
        _listener.onClosed( Helpers.wrap( this ) );

        //  stop if the listener closed the channel.
        if (!_open) {
            return;
        }

        //  start timer to attempt a reconnection.
        _retryTimer = new RetryTimer( Helpers.wrap( this ) );
        // Each failure takes the next delay from the same backoff, which is never reset here.
        _scheduler.postDelayed(_retryTimer, _backoff.nextDelay());
    }

    public void retryConnect() {
        //  forget the timer.
        _retryTimer = null;

        //  attempt to connect again.
        connectTransport();
    }
}

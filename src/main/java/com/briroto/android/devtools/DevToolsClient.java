package com.briroto.android.devtools;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

/**
 * Connects a Session to the given url with a cookie and sends events over that connection.
 */
public interface DevToolsClient extends Notifier
{
    void connect(Session session, String url, String cookie);
    void stop();
    void setListener(DevToolsListener listener);
    boolean isConnected();
    void setTimeout(int timeout);
    void setEnabled(boolean enable);
    void sendEvent(int etype, String etag, boolean erefresh);
}

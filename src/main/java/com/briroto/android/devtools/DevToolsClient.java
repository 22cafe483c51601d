/*
 * Declares the DevTools client contract: start with a session, URL and cookie, stop, attach a
 * DevToolsListener, and control the log level, events and message logging.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

public interface DevToolsClient extends Notifier
{
    void start(Session session, String url, String cookie);
    void stop();
    void setListener(DevToolsListener listener);
    boolean isConnected();
    void setLogLevel(int level);
    void setEventsEnabled(boolean enable);
    void logMessage(int level, String message, boolean isFirstLine);
}

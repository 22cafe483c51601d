package com.briroto.android.command;

import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;
import com.briroto.android.net.ObjectCache;

/**
 * Sessions get handlers on add; broadcast reaches all sessions, send reaches one, and sendTo
 * parses a JSON message.
 */
public interface Provider extends Listenable {

    void start(com.briroto.android.api.Session briroto);
    void stop();
    void setCallback(SessionCallback callback);

    void addSession(Session context);
    void removeSession(Session context);
    void reset();

    Session getSession(String key);

    void sendTo(Session context, String message);
    void broadcast(String message, GArray<Object> parameters);
    void send(Session context, String message, GArray<Object> parameters);

    ObjectCache getCache(Session context);
}

/*
 * Holds the per-session state that the command handlers share: an id, a timestamp, the handler
 * registry used to dispatch follow-up commands, and a string set through setSource.
 */
package com.briroto.android.command;

class RequestContextImpl implements Session {

    private String id;
    private long timestamp;
    private Registry responder;
    private String token;

    public RequestContextImpl() {
        timestamp = 0;
    }

    public RequestContextImpl(String key, long time) {
        id = key;
        timestamp = time;
    }

    @Override
    public void setKey(String key) {
        id = key;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setHandlers(Registry handlers) {
        responder = handlers;
    }

    @Override
    public Registry getHandlers() {
        return responder;
    }

    @Override
    public void setSource(String source) {
        token = source;
    }

    @Override
    public String getKey() {
        // Returns the value stored by setSource, not the one given to setKey. SessionInitCommand
        // stores the peer's brand here, and SessionResponseCommand and SendTicketCommand read it
        // back.
        return token;
    }
}

package com.briroto.android.json;

/**
 *  Implementation of 'JsonListener' interface which ignores all callbacks. This
 *  is used to implement 'when listener is not set' like functionality in callback
 *  environment.
 */
public class JsonListenerAdapter implements JsonListener {
    /**
     * Each callback returns true, which lets parsing go on; subclasses override only the events
     * they need.
     */
    public boolean onObjectStart( int depth ) {
        return true;
    }

    public boolean onObjectEnd( int depth ) {
        return true;
    }

    public boolean onKey( int depth, String key ) {
        return true;
    }

    public boolean onValueEnd( int depth ) {
        return true;
    }

    public boolean onArrayStart( int depth ) {
        return true;
    }

    public boolean onArrayEnd( int depth ) {
        return true;
    }

    public boolean onValue( int depth, JsonValue value ) {
        return true;
    }

    public boolean onError( String message ) {
        return true;
    }
}

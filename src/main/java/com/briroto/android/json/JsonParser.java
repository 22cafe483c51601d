package com.briroto.android.json;

/**
 *  JSON parser which reports what it reads to its listeners.
 */
public interface JsonParser extends JsonTarget {
    /**
     *  Starts parsing of supplied string.
     */
    boolean parse( String str );
}

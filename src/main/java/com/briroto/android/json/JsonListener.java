package com.briroto.android.json;

import com.briroto.android.core.GCommon;

/**
 *  Interface which JSON lexer work with.
 */
public interface JsonListener extends GCommon {
    /**
     *  Callback invoked when '{' is read and an object is about to be
     *  reported. If it returns 'false', lexer will immediately terminate.
     */
    boolean onObjectStart( int depth );

    /**
     *  Callback invoked when the object is finished. If it returns 'false',
     *  lexer will immediately terminate.
     */
    boolean onObjectEnd( int depth );

    /**
     *  Callback invoked every time when new key is read in JSON object. Next
     *  value reported will be associated with this key until next key is read or
     *  end of object is accepted.
     */
    boolean onKey( int depth, String key );

    /**
     *  Callback invoked after the value of an object member is finished. If it
     *  returns 'false', lexer will immediately terminate.
     */
    boolean onValueEnd( int depth );

    /**
     *  Callback invoked when '[' is read and an array is about to be
     *  reported. If it returns 'false', lexer will immediately terminate.
     */
    boolean onArrayStart( int depth );

    /**
     *  Callback invoked when the array is finished. If it returns 'false',
     *  lexer will immediately terminate.
     */
    boolean onArrayEnd( int depth );

    /**
     *  Callback invoked every time new JSON value is read. If it returns
     *  'false', lexer will immediately terminate. If the text of the value is
     *  needed, it must be read immediately. In present implementation,
     *  'JsonValue' is temporary object, and next call to 'onValue' method will
     *  reuse old object.
     */
    boolean onValue( int depth, JsonValue value );

    /**
     *  Accepts message describing some parsing error. If it returns 'false',
     *  lexer will immediately terminate.
     */
    boolean onError( String message );
}

package com.briroto.android.json;

import com.briroto.android.core.GCommon;

/**
 *  Description of single token read by lexer.
 */
public class JsonToken implements GCommon {
    /**
     *  means that end of stream is reached
     */
    public static final int TOKEN_EOF = 1;

    /**
     *  means that '{' is read
     */
    public static final int TOKEN_OBJECT_START = 2;

    /**
     *  means that '}' is read
     */
    public static final int TOKEN_OBJECT_END = 3;

    /**
     *  means that '[' is read
     */
    public static final int TOKEN_ARRAY_START = 4;

    /**
     *  means that ']' is read
     */
    public static final int TOKEN_ARRAY_END = 5;

    /**
     *  means that string is read
     */
    public static final int TOKEN_STRING = 6;

    /**
     *  means that integer is read
     */
    public static final int TOKEN_INTEGER = 7;

    /**
     *  means that real is read
     */
    public static final int TOKEN_REAL = 8;

    /**
     *  means that 'true' literal is read
     */
    public static final int TOKEN_TRUE = 9;

    /**
     *  means that 'false' literal is read
     */
    public static final int TOKEN_FALSE = 10;

    /**
     *  means that 'null' literal is read
     */
    public static final int TOKEN_NULL = 11;

    /**
     *  means that ',' is read
     */
    public static final int TOKEN_COMMA = 12;

    /**
     *  means that ':' is read
     */
    public static final int TOKEN_COLON = 13;

    /**
     *  means that whitespace is read
     */
    public static final int TOKEN_WHITESPACE = 14;

    /**
     *  means the token is not valid
     */
    public static final int TOKEN_ERROR = 15;

    /**
     *  Type of the token.
     */
    public int type;

    /**
     *  Start index in buffer of the token value.
     */
    public int start;

    /**
     *  End index in buffer of the token value.
     */
    public int end;

    /**
     *  Buffer holding the token text.
     */
    public char[] buffer;
}

package com.briroto.android.json;

/**
 *  Basic types of values in JSON documents.
 */
public class JsonValueType {
    /**
     *  boolean
     */
    public static final int TYPE_BOOLEAN = 1;

    /**
     *  integer
     */
    public static final int TYPE_LONG = 2;

    /**
     *  real
     */
    public static final int TYPE_DOUBLE = 3;

    /**
     *  string
     */
    public static final int TYPE_STRING = 4;

    /**
     *  null
     */
    public static final int TYPE_NULL = 5;
}

package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * The string store is an interface for key based storage.
 */
public interface StringStore extends GCommon
{
    /**
     * Checks whether an operation on a key is permitted.
     *
     * @param key Key for the operation
     * @param expected Expected value
     * @param lenient Lenient check?
     * @return true if the key can be operated on
     */
    boolean isPermitted(String key, String expected, boolean lenient);

    /**
     *  Returns a String value, identified by a key.
     *
     * @param key Name of the key.
     * @param defaultValue Default flag.
     *
     * @return Value of the specified key.
     */
    String getStringValue(String key, boolean defaultValue);

    /**
     *  Returns a boolean value, identified by a key.
     *
     * @param key Name of the key.
     * @param defaultValue Default value.
     * @return Value of the specified key.
     */
    boolean getBooleanValue(String key, boolean defaultValue);
}

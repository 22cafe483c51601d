package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * The string store is an interface for key based storage.
 */
public interface StringStore extends GCommon
{
    /**
     * Stores a String value under a key.
     *
     * @param key Name of the key
     * @param expected Value to store
     * @param lenient Default flag
     * @return true if stored
     */
    boolean writeString(String key, String expected, boolean lenient);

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

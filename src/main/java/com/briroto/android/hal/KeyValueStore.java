package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  A key-value store. Stores long and String values.
 */
public interface KeyValueStore extends GCommon
{
    /**
     *  Put a long value into the store.
     * @param key Store key.
     * @param value Value to store.
     */
    void putLong(String key, long value);
    
    /**
     *  Get a long value from the store.
     * @param key Store key.
     * @param defValue Default value to use should the key not exist.
     * @return Value stored in the store with the specified key, or default if no such value exists.
     */
    long getLong(String key, long defValue);
    
    /**
     *  Put a String value into the store.
     * @param key Store key.
     * @param value String value to store.
     */
    void putString(String key, String value);
    
    /**
     *  Get a String value from the store.
     * @param key Store key.
     * @param defValue Default value to use should the key not exist.
     * @return Value stored in the store with the specified key, or default if no such value exists.
     */
    String getString(String key, String defValue);
    
    /**
     *  Remove the value with the specified key.
     * @param key Store key to remove.
     */
    void remove(String key);
}

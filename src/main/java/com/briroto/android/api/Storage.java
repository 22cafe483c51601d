package com.briroto.android.api;

import com.briroto.android.core.GValue;

/**
 * The storage interface which is used to store values.
 *
 */
public interface Storage extends Listenable
{
    /**
     * Gets the capabilities interface.
     *
     * @return the capabilities of storage container
     */
    public Capabilities getCapabilities();

    /**
     * Sets a property.
     *
     * @return true if set, otherwise false
     */
    public boolean setProperty(String key, GValue value);

    /**
     * Stores a value associated with a given property
     */
    public void putProperty(String key, GValue value);
}

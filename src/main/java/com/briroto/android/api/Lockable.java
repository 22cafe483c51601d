package com.briroto.android.api;

/**
 * Wrapper for a lockable item.
 *
 */
public interface Lockable extends Listenable
{
    /**
     * Returns whether the network is connected or not.
     *
     * @return true if connected, false otherwise
     */
    public boolean isConnected();

    /**
     * Returns whether the network is failing (repeated failed requests) or not.
     * @return true if failing, false otherwise.
     */
    public boolean isFailing();
}

package com.briroto.android.api;

/**
 * Wrapper for a lockable item.
 *
 */
public interface Lockable extends Listenable
{
    /**
     * Returns whether we are locked or not.
     *
     * @return true if locked, false otherwise
     */
    public boolean isLocked();

    /**
     * Returns whether this item is read-only or not.
     * @return true if read-only, false otherwise.
     */
    public boolean isReadOnly();
}

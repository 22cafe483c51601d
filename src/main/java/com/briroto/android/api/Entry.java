package com.briroto.android.api;

import com.briroto.android.core.GDataListener;

/**
 * Wrapper for the Entry data.
 *
 */
public interface Entry extends GDataListener
{
    /**
     * Get the unique identifier for this entry.
     *
     * @return unique identifier
     */
    public String getId();

    /**
     * Get the name for this entry.
     *
     * @return entry name
     */
    public String getName();

    /**
     * Get the type for this entry.
     *
     * @return entry type
     */
    public int getType();

    /**
     * Returns the permission object for this entry.
     *
     * @return permission object for this entry, or null if there is none.
     */
    public Permission getPermission();

    /**
     * Indicates whether this entry is public.
     *
     * @return whether this entry is public or not
     */
    public boolean isPublic();

    /**
     * Gets the Ticket associated to this entry.
     *
     * @return ticket associated to this entry
     */
    public Ticket getTicket();
}

package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Information about an owner.
 *
 */
public interface Owner extends GCommon
{
    /**
     * Get the unique identifier for this owner.
     *
     * @return the unique identifier for this owner.
     */
    public String getOwnerId();

    /**
     * Returns the invite for this object.
     *
     * @return invite for this owner
     */
    public Invite2 getInvite();
}

package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * A collection of tagged participants.
 *
 */
public interface Roster extends Listenable
{
    /**
     * Returns a list of tagged participants.
     *
     * @return tagged participants list
     */
    public GArray<Tagged> getTagged();

    /**
     * Add a tagged object to this collection.
     *
     * @param tagged Tagged object to add to this collection.
     * @return true if success.
     */
    public boolean addTagged(Tagged tagged);

    /**
     * Removes the given tagged participant from this collection.
     *
     * @param tagged Tagged participant to remove.
     * @return true if success.
     */
    public boolean removeTagged(Tagged tagged);

    /**
     * Determines if the given tagged participant exists in this collection.
     *
     * @param tagged Tagged participant to check for.
     * @return true if found.
     */
    public boolean hasTagged(Tagged tagged);

    /**
     * Adds an invite, and returns true if successful.
     *
     * @param invite the invite object to be added
     *
     * @return true if invited, otherwise false
     */
    public boolean addInvite(Invite2 invite);

}

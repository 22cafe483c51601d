package com.briroto.android.api;

/**
 * Wrapper for a tagged participant.
 *
 */
public interface Tagged extends Identified
{
    /**
     * Accessor for the invite associated with this participant.
     *
     * @return invite
     */
    public Invite2 getInvite();

    /**
     * Determines if this participant is invited.
     *
     * @return true if invited, otherwise false
     */
    public boolean isInvited();
}

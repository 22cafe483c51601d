package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Collection of information associated to an invite.
 *
 */
public interface Invite extends GCommon
{
    /**
     * Gets the member of this invite.
     *
     * @return the member
     */
    public Member getMember();

    /**
     * Gets the ticket of this invite.
     *
     * @return ticket
     */
    public Ticket getTicket();

    /**
     * Base class invite object access.
     *
     * @return the invite
     */
    public Invite2 getInvite();
}

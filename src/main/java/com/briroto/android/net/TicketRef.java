/*
 * Immutable bundle of a member, a ticket and an invite, exposed through the Invite interface; each
 * getter returns the reference passed to the constructor.
 */
package com.briroto.android.net;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

class TicketRef implements Invite
{
    public TicketRef(Member user, Ticket ticket, Invite2 invite)
    {
        m_user = user;
        m_ticket = ticket;
        m_invite = invite;
    }

    @Override
    public Member getMember()
    {
        return m_user;
    }

    @Override
    public Ticket getTicket()
    {
        return m_ticket;
    }

    @Override
    public Invite2 getInvite()
    {
        return m_invite;
    }

    /**
     * Set once in the constructor; null arguments are kept as they are.
     */
    private final Member m_user;
    private final Ticket m_ticket;
    private final Invite2 m_invite;
}

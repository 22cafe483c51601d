package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;

/**
 * Internal class GroupMember.  Used to track invite related state for an individual
 * that is a member of a group.
 */
/* package */ class GroupMember implements MessageSettings
{
    /**
     * Constructor.
     */
    public GroupMember()
    {
    }

    /**
     * Constructor.
     *
     * @param member
     *            Node target of the member
     * @param entry
     *            Ticket associated with the member
     */
    public GroupMember(Member member, Ticket entry)
    {
        // Set members.
        m_session = member;
        // A new member's session starts with an empty ticket registry.
        m_entry = entry;

        // Reset ticket registry on the member (if available).
        if (null != m_session)
        {
            ((ShareGroup)m_session).clearTickets();
        }
    }

    /**
     * Accessor for the session this invite is associated with.
     *
     * @return session reference
     */
    public Member getMember()
    {
        // Done.
        return m_session;
    }

    /**
     * Accessor for the entry that handles sharing for the group.
     *
     * @return entry reference
     */
    public Ticket getTicket()
    {
        // Done.
        return m_entry;
    }

    /**
     * Accessor for the invite target; always null for group members.
     *
     * @return null
     */
    public Invite2 getInvite()
    {
        // Done.
        return null;
    }

    /**
     * Setter for a given membership element's member id.
     *
     * @param id
     *            Member id associated with the membership element
     */
    public void setMemberId(String id)
    {
        // Store off.
        m_id = id;
    }

    /**
     * Getter for a given membership element's member id.
     *
     * @return membership's member id
     */
    public String getMemberId()
    {
        // Done.
        return m_id;
    }

    /**
     * Setter for a given membership element's invite code.
     *
     * @param invite
     *            Invite code associated with the membership element
     */
    public void setTicketCode(String invite)
    {
        // Store off.
        m_invite = invite;
    }

    /**
     * Getter for a given membership element's invite code.
     *
     * @return membership's invite code
     */
    public String getTicketCode()
    {
        // Done.
        return m_invite;
    }

    /**
     * Setter for the member that represents the identity associated with
     * the group member.
     *
     * @param session
     *            Member that the membership element points at
     */
    public void setSession(Member session)
    {
        // Clear out old locations.
        if (null != m_session)
        {
            ((ShareGroup)m_session).clearLocations();
        }

        // Store off.
        m_session = session;

        // Reset ticket registry on the member (if available).
        if (null != m_session)
        {
            ((ShareGroup)m_session).clearTickets();
        }
    }

    /**
     * Replaces the entry associated with this member, transferring state from
     * the current entry where appropriate.
     *
     * @param entry
     *            Ticket (may or may not be null) to associate with membership element
     * @param timestamp
     *            Time stamp used for the state transfer
     */
    public void updateEntry(Ticket entry, long timestamp)
    {
        // If there is a current entry we may need to transfer state.
        if ((null != entry) &&
            (null != m_entry) &&
            (64 != m_entry.getState()))
        {
            // Grab the sink for the current ticket.
            TicketInternal current = (TicketInternal)m_entry;

            // Grab related members.
            Session session = current.getBriroto();
            if (null != session)
            {
                // Needed vars.
                LocationTicket current_ticket = (LocationTicket)m_entry.getRoute();
                LocationTicket incoming_ticket = (LocationTicket)entry.getRoute();
                long curr_time = session.getTime();

                // Transfer state between entries, use current timestamp.
                incoming_ticket.setRouteWithTime(current_ticket, timestamp);

                // Set update time as last time that invite information was polled.
                incoming_ticket.setSyncState(timestamp, false, curr_time);

                // Clear out last saved history on the new entry.
                incoming_ticket.setHistory(null);
            }
        }

        // Remove from ticket list, if there is a current entry.
        if ((null != m_entry) &&
            (null != m_session))
        {
            // If the group isn't closed, remove entry.
            ShareGroup group = (ShareGroup)m_session;
            // Ticket bookkeeping is skipped on a closed group; the new entry is still stored
            // below.
            if (!group.isActive())
            {
                // Release the current ticket.
                CommonSink.removeAllListeners(m_entry);

                // Remove the current ticket from the group.
                group.removeTicket((TicketInternal)m_entry);
            }
        }

        // Set the new entry.
        m_entry = entry;
    }

    protected String m_id;
    protected String m_invite;
    protected Member m_session;
    protected Ticket m_entry;
}

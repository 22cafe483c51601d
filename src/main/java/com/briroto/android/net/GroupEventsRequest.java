package com.briroto.android.net;

import com.briroto.android.hal.GVector;

/**
 * Internal class GroupEventsRequest.
 */
class GroupEventsRequest extends BaseRequest
{
    /**
     * Constructor.
     *
     * @param ctx
     *            AppContext instance
     * @param group
     *            Group associated with the request
     */
    public GroupEventsRequest(AppContext ctx, TicketInvite group)
    {
        // Set members.
        m_context = ctx;
        // The group is held so handleResponse and applyEvents can update it once the reply
        // arrives.
        m_group = group;

        // Cache group id.
        m_id = group.getId();

        // Grab the next event id to poll.
        m_next_event_id = group.getExpireTime();

        // Set parser.
        m_response = new GroupEventsReader();
        parser = m_response;
    }

    /**
     * The id and next event id are captured at construction, so a change to the group afterwards
     * does not alter this request's path.
     */
    public boolean appendPath(StringBuilder sb)
    {
        // Build URI from constituent components.
        sb.append("groups/");
        sb.append(m_id);
        sb.append("/events?next=");
        sb.append(m_next_event_id);

        // Success.
        return true;
    }

    /**
     * A group payload takes precedence over events; when both arrive only the group is applied.
     */
    public boolean handleResponse()
    {
        // Handle reply. If the server accepted us.
        if (m_response.label.equals("ok"))
        {
            // If there was group information, process it.
            if (null != m_response.group)
            {
                // Events in the same response are ignored when group information was applied.
                GroupRequest.applyGroup(m_context, m_group, m_response.group);
            }

            // Process events if they were sent as part of the response.
            else if (null != m_response.events)
            {
                applyEvents(m_response.events);
            }

            // Handled.
            return true;
        }

        // Not handled.
        return false;
    }

    /**
     * Swapping in a fresh reader drops any partially parsed data, so a late handleResponse sees an
     * empty result.
     */
    public void cancel()
    {
        // Detach from the data sink.
        m_response = new GroupEventsReader();
        parser = m_response;
    }

    /**
     * Applies the information from the group events into the group object,
     * firing appropriate callbacks along the way.
     *
     * @param event_list
     *            GroupEventList instance
     */
    private void applyEvents(GroupEventList event_list)
    {
        // Bail if group is closed.
        if (null == m_group.getSession())
        {
        	// Bail.
        	return;
        }

        // Store the next event id in the group.
        m_group.setExpireTime(event_list.nextEventId);

        // Loop through all of the events and process them.
        GVector<GroupEvent> events = event_list.events;
        // Events are applied in the order the server listed them, so a join followed by a leave
        // for the same member ends with the member removed.
        int size = events.size();
        for (int i = 0; i < size; ++i)
        {
            // Needed vars.
            GroupEvent event = events.elementAt(i);
            MessageSettings member;

            // Figure out what do do based on event type.
            if (event.type.equals("join"))
            {
                // A join always adds a new member without checking for an existing one with the
                // same id.
                DiagLog.log(3, "[GroupEvent.join] Group: " + m_id + " User: " + event.member + " Invite: " + event.invite);

                // Create new member.
                member = new GroupMember();
                member.setMemberId(event.member);
                member.setTicketCode(event.invite);

                // Add new member to group.
                m_group.addMember(member);
            }
            else if (event.type.equals("leave"))
            {
                DiagLog.log(3, "[GroupEvent.leave] Group: " + m_id + " User: " + event.member);

                // Locate the member.
                member = (MessageSettings)m_group.findMember(event.member);
                // A leave for an unknown member is ignored.
                if (null != member)
                {
                    // Remove the member from the group.
                    m_group.removeMember(member);
                }
            }
            else if (event.type.equals("invite") || event.type.equals("swap"))
            {
                // Invite and swap share handling: an unknown member is added, a known one gets its
                // address updated.
                DiagLog.log(3, "[GroupEvent." + event.type + "] Group: " + m_id + " User: " + event.member + " Invite: " + event.invite);

                // Locate the member.
                member = (MessageSettings)m_group.findMember(event.member);
                if (null == member)
                {
                    // Create new member.
                    member = new GroupMember();
                    member.setMemberId(event.member);
                    member.setTicketCode(event.invite);

                    // Add new member to group.
                    m_group.addMember(member);
                }
                else
                {
                    // Make the update.
                    m_group.updateMemberAddress(member, event.invite);
                }
            }
        }
    }

    private AppContext m_context;
    private TicketInvite m_group;
    private GroupEventsReader m_response;
    private String m_id;
    private long m_next_event_id;
}

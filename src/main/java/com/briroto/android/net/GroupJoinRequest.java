package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

/**
 * Internal class GroupJoinRequest.
 */
/* package */ class GroupJoinRequest extends BaseRequest
{
    /**
     * Constructor.
     *
     * @param ctx
     *            AppContext instance
     * @param group
     *            Group associated with the request
     */
    public GroupJoinRequest(AppContext ctx, TicketInvite group)
    {
        // Set members.
        m_context = ctx;
        m_group = group;

        // Cache id and invite.
        m_id = group.getId();
        // The share URL is sent as the invite query value and is percent-encoded when appended.
        m_invite = group.getShareUrl();

        // Set parser.
        m_response = new GroupResponse();
        parser = m_response;
    }

    /**
     * Produces groups/abc/join?invite=X for id abc and share URL X.
     */
    public boolean appendPath(StringBuilder sb)
    {
        // Build URI from constituent components.
        sb.append("groups/");
        sb.append(m_id);
        sb.append("/join?invite=");
        sb.append(Helpers.urlEncode(m_invite));

        // Success.
        return true;
    }

    @Override
    public int getRequestType()
    {
        // Done.
        return 2;
    }

    @Override
    public boolean needsAgentHeader()
    {
        // Done.
        return true;
    }

    public boolean handleResponse()
    {
        // Handle reply. If the server accepted us.
        if (m_response.label.equals("ok"))
        {
            // Bail if group is closed.
            if (null == m_group.getSession())
            {
                // Handled.
                return true;
            }

            // flags always gets the 0x100000 bit below, so the event is always dispatched on
            // success.
            int flags = 0;

            // Update the next id.
            m_group.setExpireTime(m_response.events+1);

            // Get the group label.
            if (!Helpers.isEmpty(m_response.name))
            {
                // Update the label.
                m_group.setName(m_response.name);

                // Set flag.
                flags |= 0x80000;
            }

            // Clear members and then populate.
            m_group.clearMembers();
            // Members are cleared first so replaceMembers starts from an empty list.
            m_group.replaceMembers(m_response.tickets);

            // Set the state.
            m_group.setState(4);

            // Set flag.
            flags |= 0x100000;

            // Fire event if applicable.
            if (0 != flags)
            {
                // Dispatch message.
                m_group.dispatchEvent(m_context, 10, flags, m_group);
            }

            // Handled.
            return true;
        }
        // Not handled.
        else
        {
            // Update state.
            m_group.setState(8);

            // Fire event for unable to join.
            m_group.dispatchEvent(m_context, 10, 262144, m_group);

            // Remove from the manager.
            m_context.getInviteManager().removeGroup(m_group);

            // Done.
            return false;
        }
    }

    public void cancel()
    {
        // Detach from the data sink.
        m_response = new GroupResponse();
        parser = m_response;
    }

    private AppContext m_context;
    private TicketInvite m_group;
    private GroupResponse m_response;
    private String m_id;
    private String m_invite;
}

package com.briroto.android.net;

/**
 * Internal class GroupMemberRequest.  Used to issue a request for an individual
 * member of a group.
 */
/* package */ class GroupMemberRequest extends BaseRequest
{
    /**
     * Constructor.
     *
     * @param ctx
     *            AppContext instance
     * @param group
     *            Group associated with the request
     * @param member
     *            Member the request is for
     */
    public GroupMemberRequest(AppContext ctx, TicketInvite group, MessageSettings member)
    {
        // Set members.
        m_group = group;
        m_member = member;

        // Cache ids.
        m_id = group.getId();
        m_id2 = member.getMemberId();

        // Set parser.
        m_response = new InviteResponse();
        parser = m_response;
    }

    /**
     * Produces groups/abc/member/m1 for group abc and member m1.
     */
    public boolean appendPath(StringBuilder sb)
    {
        // Build URI from constituent components.
        sb.append("groups/");
        sb.append(m_id);
        sb.append("/member/");
        sb.append(m_id2);

        // Success.
        return false;
    }

    public boolean handleResponse()
    {
        // Determine result.
        if (m_response.label.equals("ok"))
        {
            // Bail if group is closed.
            if (null == m_group.getSession())
            {
                // Handled.
                return true;
            }

            // Replace the member ticket.
            m_group.replaceMember(m_member, m_response.ticket);

            // Handled.
            return true;
        }

        // Did not handle.
        return false;
    }

    /**
     * A fresh parser discards any partial reply.
     */
    public void cancel()
    {
        // Detach from the data sink.
        m_response = new InviteResponse();
        parser = m_response;
    }

    private TicketInvite m_group;
    private MessageSettings m_member;
    private InviteResponse m_response;
    private String m_id;
    private String m_id2;
}

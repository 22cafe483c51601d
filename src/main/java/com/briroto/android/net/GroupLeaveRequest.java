package com.briroto.android.net;

/**
 * Internal class GroupLeaveRequest.
 */
/* package */ class GroupLeaveRequest extends BaseRequest
{
    /**
     * Constructor.
     *
     * @param ctx
     *            AppContext instance
     * @param group
     *            Group associated with the request
     */
    public GroupLeaveRequest(AppContext ctx, TicketInvite group)
    {
        // Set members.
        m_context = ctx;
        m_group = group;

        // Cache group id.
        m_id = group.getId();

        // Set parser.
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    /**
     * Produces groups/abc/leave for id abc.
     */
    public boolean appendPath(StringBuilder sb)
    {
        // Build URI from constituent components.
        sb.append("groups/");
        sb.append(m_id);
        sb.append("/leave");

        // No query parameter was added.
        return false;
    }

    @Override
    public int getRequestType()
    {
        // Done.
        return 2;
    }

    /**
     * On success or failure the group is removed from the manager; only the final state differs, 6
     * versus 9.
     */
    public boolean handleResponse()
    {
        // Handle reply. If the server accepted us.
        if (m_response.label.equals("ok"))
        {
            // Update the state.
            m_group.setState(6);

            // Remove from the manager.
            m_context.getInviteManager().removeGroup(m_group);
        }
        else
        {
            // Update the state.
            m_group.setState(9);

            // Remove from the manager.
            m_context.getInviteManager().removeGroup(m_group);
        }

        // Handled.
        return true;
    }

    public void cancel()
    {
        // Detach from the data sink.
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    private AppContext m_context;
    private TicketInvite m_group;
    private ResponseStatusHandler m_response;
    private String m_id;
}

package com.briroto.android.net;

/**
 * Internal class GroupInviteRequest.  Used to represent a task that will generate
 * an invite code in the group.
 */
/* package */ class GroupInviteRequest extends ShareSendTask
{
    /**
     * Constructor.
     *
     * @param ctx
     *            AppContext instance
     * @param group
     *            Group the invite is created in
     * @param entry
     *            Entry associated with the invite codes we generate
     */
    public GroupInviteRequest(AppContext ctx, TicketInvite group, TicketEntry entry)
    {
        // Set members.
        m_group = group;
        // Event and mode codes are fixed values consumed by the ShareSendTask base.
        m_event = 10;
        m_mode_twitter = 2;
        m_mode_email = 4;
        m_mode_facebook = 8;
        m_target = entry;

        // Set context.
        m_context = ctx;

        // Cache group id.
        m_id = group.getId();

        // Set beginning part of text message.
        m_text = entry.getMessage();

        // Do common creation.
        prepare();
    }

    /**
     * Produces a path such as groups/abc/create_invite for id abc.
     */
    @Override
    public void appendServicePath(StringBuilder sb)
    {
        // Build URI from constituent components.
        sb.append("groups/");
        sb.append(m_id);
        sb.append("/create_invite");
    }

    private String m_id;
}

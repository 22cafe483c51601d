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
        listener = group;
        // Event and mode codes are fixed values consumed by the ShareSendTask base.
        taskId = 10;
        successEvent = 2;
        errorEvent = 4;
        failEvent = 8;
        target = entry;

        // Set context.
        session = ctx;

        // Cache group id.
        m_id = group.getId();

        // Set beginning part of text message.
        text = entry.getMessage();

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

package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Owner;

/**
 * Internal class GroupPair.  Used to associate a name with a invite.
 */
/* package */ class GroupPair implements Owner
{
    /**
     * Simple holder pairing a name with an invite; both values are stored as given and never
     * changed.
     */
    public GroupPair(String name, Invite2 invite)
    {
        // Initialize members.
        m_name = name;
        m_invite = invite;
    }

    public String getOwnerId()
    {
        // Done.
        return m_name;
    }

    public Invite2 getInvite()
    {
        // Done.
        return m_invite;
    }

    private String m_name;
    private Invite2 m_invite;
}

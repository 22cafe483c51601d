/*
 * Presents an Invite2 through the GInviteLite interface, forwarding each getter straight to the
 * wrapped invite.
 */
package com.briroto.android.net;

import com.briroto.android.lite.GInviteLite;

//=============================================================================
class InviteAdapter implements GInviteLite
{
    //---------------------------------------------------------------------
    // Constructor

    public InviteAdapter(com.briroto.android.api.Invite2 invite)
    {
        // Only the reference is kept, so every getter reads the invite's values at call time
        // rather than a snapshot taken here.
        m_invite = invite;
    }


    //---------------------------------------------------------------------
    // GInviteLite interface

    public int getType()
    {
        return m_invite.getType();
    }

    public String getName()
    {
        return m_invite.getName();
    }

    public String getAddress()
    {
        return m_invite.getAddress();
    }

    public String getUrl()
    {
        return m_invite.getUrl();
    }

    public long getCreatedTime()
    {
        return m_invite.getCreatedTime();
    }

    public long getLastViewTime()
    {
        return m_invite.getLastViewTime();
    }

    public int getViewers()
    {
        return m_invite.getViewers();
    }


    //---------------------------------------------------------------------
    // Member variables

    private com.briroto.android.api.Invite2 m_invite;
}

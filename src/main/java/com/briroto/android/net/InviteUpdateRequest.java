/*
 * Reports an invite's delivery result to the server. The path is "invites/<id>/update?status=sent"
 * when the invite's state was 4 and "status=failed" otherwise. The request succeeds only if the
 * parsed response status label is "ok".
 */
package com.briroto.android.net;

//=============================================================================
class InviteUpdateRequest extends BaseRequest
{
    //---------------------------------------------------------------------
    // Constructor

    public InviteUpdateRequest(AppContext ac, com.briroto.android.api.Invite2 invite)
    {
        // Capture the invite's id and state when the request is created
        m_invite = invite;
        m_inviteId = m_invite.getSubtitle();
        m_status = m_invite.getState();

        m_statusHandler = new ResponseStatusHandler();
        // handleResponse reads m_statusHandler while the base class fills parser, so both must
        // refer to the same handler; cancel keeps that pairing.
        parser = m_statusHandler;
    }


    //---------------------------------------------------------------------
    // BaseRequest interface

    public boolean appendPath(StringBuilder sb)
    {
        sb.append("invites/");
        sb.append(m_inviteId);
        sb.append("/update?status=");
        // Example: subtitle "abc" with state 4 gives invites/abc/update?status=sent; any other
        // state, including 0, gives status=failed.
        if (4 == m_status)
        {
            sb.append("sent");
        }
        else
        {
            sb.append("failed");
        }
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    public boolean handleResponse()
    {
        return m_statusHandler.label.equals("ok");
    }


    //---------------------------------------------------------------------
    // Interface methods

    public void cancel()
    {
        // A fresh handler drops any label parsed before the cancel.
        m_statusHandler = new ResponseStatusHandler();
        parser = m_statusHandler;
    }


    //---------------------------------------------------------------------
    // member variables

    private com.briroto.android.api.Invite2 m_invite;
    private String m_inviteId;
    private int m_status;

    private ResponseStatusHandler m_statusHandler;
}

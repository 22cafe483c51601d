package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

/**
 * Request that creates a group on the server and moves the group to state 4 or 7 based on the
 * reply.
 */
class CreateGroupRequest extends BaseRequest {
    public CreateGroupRequest(
        AppContext    session,
        TicketInvite  group)
    {
        // Initialize all the members and tell our parent
        m_session = session;
        m_group = group;
        m_response = new CreateGroupResponse();
        parser = m_response;
    }

    @Override
    public boolean appendPath(
        StringBuilder   url)
    {
        // Base path
        url.append("users/self/create_group?");

        // Append if the group is public or private
        url.append("public=");
        // The public flag is always sent; the name only when non-null.
        url.append(m_group.isPublic() ? "true" : "false");

        // Do we want to set a group name
        String name = m_group.getName();
        if (null != name) {
            url.append("&name=");
            url.append(Helpers.urlEncode(name));
        }

        return true;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public boolean needsAgentHeader() {
        return true;
    }

    public boolean handleResponse() {
        // If we got the response we expected, activate it
        if ((m_response.label.equals("ok")) && !Helpers.isEmpty(m_response.groupId)) {
            // If we're detached, ignore
            if (null == m_group.getSession()) {
                // A detached group still counts as handled, but it is not activated.
                return true;
            }
            m_group.setId(m_response.groupId);
            m_group.setState(4);
            m_group.dispatchEvent(m_session, 10, 1048576, m_group);
            return true;
        }
 
        // Failed to create it
        m_group.setState(7);
        // On failure the group goes to state 7, event 262144 is sent, and the manager deletes the
        // group.
        m_group.dispatchEvent(m_session, 10, 262144, m_group);
        m_session.getInviteManager().removeGroup(m_group);
        return false;
    }

    public void cancel() {
        // Reset callbacks, we're done
        m_response = new CreateGroupResponse();
        parser = m_response;
    }

    private AppContext            m_session;
    private TicketInvite          m_group;
    private CreateGroupResponse   m_response;
}

/*
 * Fetches the user's group IDs. On an "ok" result, each ID the invite manager does not know
 * becomes a new group in state 2 and gets an info request queued. The ticket session is marked
 * dirty only when IDs came back, and an empty list clears the manager's groups. The constructor
 * and cancel share one GroupsResponse between response and parser.
 */
package com.briroto.android.net;

class GroupsRequest extends BaseRequest
{
    private AppContext session;
    private GroupsResponse response;


    public boolean appendPath(StringBuilder url)
    {
        url.append("users/self/groups");
        return false;
    }

    public boolean handleResponse()
    {
        if (response.label.equals("ok")) {
            // Save off the groups IDs
            InviteManager manager = session.getInviteManager();
            int size = response.groupIds.size();
            for (int i = 0; i < size; ++i) {
                String id = response.groupIds.elementAt(i);
                TicketInvite group = (TicketInvite)manager.findGroup(id);
                // IDs already held by the manager are left as they are; only unknown ones are
                // created and queued.
                if (null == group) {
                    group = new Group(false);
                    group.setId(id);
                    group.setState(2);
                    manager.addGroup(group);
                    manager.queueInfoRequest(group);
                }
            }

            session.getTicketSession().markDirty(size > 0);
            // A reply with no IDs is treated as the user having no groups, so the stored ones are
            // cleared.
            if (0 == size) {
                manager.clearGroups();
            }
            return true;
        }

        return false;
    }

    public void cancel()
    {
        response = new GroupsResponse();
        this.parser = response;
    }

    public GroupsRequest(final AppContext session)
    {
        this.session = session;

        this.response = new GroupsResponse();
        this.parser = response;
    }
}

/*
 * Fetches one group by id and applies the reply to a TicketInvite. The id is read once at
 * construction and URL-encoded into a "groups/<id>" path. A GroupResponse collects the parsed JSON
 * and is also installed as the inherited parser, so cancel replaces both together. An "ok" result
 * copies the reply onto the group through applyGroup.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class GroupRequest extends BaseRequest {
    public GroupRequest(AppContext session, TicketInvite param) {
        this.session = session;
        group = param;
        groupId = param.getId();
        response = new GroupResponse();

        parser = response;
    }

    public boolean appendPath(StringBuilder builder)
    {
        builder.append("groups/");
        builder.append(Helpers.urlEncode(groupId));

        return false;
    }

    public boolean handleResponse()
    {
        // On failure, reset the group state and notify the invite manager and listeners
        if (response.label.equals("ok")) {
            applyGroup(session, group, response);
        } else {
            group.setState(1);
            InviteManager inviteManager = session.getInviteManager();
            inviteManager.removeGroup(group);
            group.dispatchEvent(session, 10, 1, group);
            return false;
        }

        return true;
    }

    public void cancel()
    {
        response = new GroupResponse();

        parser = response;
    }

    public static void applyGroup(AppContext session, TicketInvite group, GroupResponse response)
    {
        if (null == group.getSession())
        {
            return;
        }

        int mask = 0;

        // The 0x100 bit depends on the state before it is overwritten with 4 below, so this check
        // must stay ahead of setState.
        if (2 == group.getState())
        {
            mask |= 0x100;
        }

        // Expiry is one past the reply's events count, e.g. events 41 gives 42; with no events
        // field it stays 0 and expiry becomes 1.
        group.setExpireTime(response.events + 1);

        if (!Helpers.isBlank(response.name))
        {
            group.setName(response.name);
            mask |= 0x80000;
        }

        group.replaceMembers(response.tickets);
        group.setState(4);

        // No event is sent when the group was not in state 2 and no name came back; state 2 plus a
        // name gives mask 0x80100.
        if (0 != mask)
        {
            group.dispatchEvent(session, 10, mask, group);
        }
    }

    private AppContext session;
    private TicketInvite group;
    private String groupId;
    private GroupResponse response;
}

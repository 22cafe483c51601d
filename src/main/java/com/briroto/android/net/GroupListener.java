/*
 * Listens on the tickets that Group creates for members, and asks the group to schedule a refresh
 * when an event type has bit 4 or bit 2 set. Group.scheduleRefresh drops repeat requests while a
 * refresh is pending.
 */
package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

class GroupListener implements Notifier {
    public GroupListener(
        Group   group)
    {
        m_group = group;
    }

    @Override
    public void dispatchEvent(
        Session session,
        int     category,
        int     type,
        Object  param)
    {
        // Schedule a group refresh on matching ticket changes
        if (0 != (type & 4)) {
            m_group.scheduleRefresh();
        }
        else if (0 != (type & 2)) {
            m_group.scheduleRefresh();
        }
    }

    private Group   m_group;
}

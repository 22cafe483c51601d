/*
 * Group.scheduleRefresh posts this to the session handler; running it calls refreshMembers, which
 * clears the pending task.
 */
package com.briroto.android.net;

class GroupRefreshTask implements Runnable {
    public GroupRefreshTask(
        Group   group)
    {
        m_group = group;
    }

    @Override
    public void run() {
        m_group.refreshMembers();
    }

    private Group m_group;
}

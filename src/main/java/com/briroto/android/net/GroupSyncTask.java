package com.briroto.android.net;

import com.briroto.android.api.Session;

/**
 * Internal class GroupSyncTask.  Marks the group events as synced and notifies
 * the target while the session is running.
 */
class GroupSyncTask implements Runnable
{
    /**
     * Constructor.
     *
     * @param session
     *           Associated context object
     * @param manager
     *           Group manager to mark as synced
     * @param target
     *           Object to notify that the task has completed
     */
    public GroupSyncTask(Session session, GroupManager manager, PlaceListener target)
    {
        m_session = session;
        m_target = target;
        m_groups = manager;
    }

    /**
     * Does nothing once the session has stopped, so a late task neither marks sync nor notifies.
     */
    public void run()
    {
        // If the session is running, bounce to the receiver.
        if (m_session.isStarted())
        {
            // Update state.
            m_groups.markEventsSynced();

            // Notify receiver that we've finished.
            m_target.dispatch(m_session);
        }
    }

    private Session m_session;
    private GroupManager m_groups;
    private PlaceListener m_target;
}

package com.briroto.android.net;

import com.briroto.android.api.Session;

/**
 * Drops the event when the session has stopped before the task runs.
 */
class DispatchTask implements Runnable
{
    public DispatchTask(Session session, PlaceListener event)
    {
        m_session = session;
        m_event = event;
    }

    @Override
    public void run()
    {
        if (m_session.isStarted())
        {
            m_event.dispatch(m_session);
        }
    }

    private Session m_session;
    private PlaceListener m_event;
}

package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

/**
 * Holds one event so it can be delivered later on the session handler thread.
 */
class EventDispatch implements PlaceListener
{
    public EventDispatch(Notifier listener,
                          int eventType,
                          int eventData,
                          GCommon transfer)
    {
        m_listener = listener;
        m_eventType = eventType;
        m_eventData = eventData;
        m_transfer = transfer;
    }

    @Override
    public void dispatch(Session session)
    {
        // Send event to registered listener
        m_listener.dispatchEvent(session, m_eventType, m_eventData, m_transfer);
    }

    private Notifier m_listener;
    private int m_eventType;
    private int m_eventData;
    private GCommon m_transfer;

    /**
     * Delivery is deferred. The listener gets the event on a later handler pass, not during this
     * call.
     */
    public static void post(Session session,
                             Notifier listener,
                             int eventType,
                             int eventData,
                             GCommon transfer)
    {
        EventDispatch dispatch = new EventDispatch(listener, eventType, eventData, transfer);
        session.getHandler().post(new DispatchTask(session, dispatch));
    }
}

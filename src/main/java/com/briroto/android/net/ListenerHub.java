package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Listener list plus a keyed value store, both kept in one CommonSink.
 */
class ListenerHub implements Listenable
{
    public ListenerHub()
    {
        m_listeners = new CommonSink(Helpers.literal("Event"));
    }

    public ListenerHub(String tag)
    {
        m_listeners = new CommonSink(tag);
    }

    public boolean addListener(Notifier listener)
    {
        return m_listeners.addListener(listener);
    }

    public boolean removeListener(Notifier listener)
    {
        return m_listeners.removeListener(listener);
    }

    public GArray<Notifier> getListeners()
    {
        return m_listeners.getListeners();
    }

    public void dispatchEvent(Session session, int eventType, int eventData, Object transfer)
    {
        // Check whether a session was given
        if (null != session)
        {
            // Fire the callback to all listeners with this hub as source
            m_listeners.dispatchEvent(Helpers.wrapThis(this), session, eventType, eventData, transfer);
        }
        else
        {
            // Fire the callback to all listeners
            m_listeners.notifyListeners(session, eventType, eventData, transfer);
        }
    }

    public boolean hasValue(long id)
    {
        return m_listeners.hasValue(id);
    }

    public void setValue(long id, Object value)
    {
        m_listeners.setValue(id, value);
    }

    public Object getValue(long id)
    {
        return m_listeners.getValue(id);
    }

    public void removeValue(long id)
    {
        m_listeners.removeValue(id);
    }

    public Enumeration<Long> getKeys()
    {
        return m_listeners.getKeys();
    }

    /**
     * Copies values from another source into this one's store.
     */
    public void copyValuesFrom(Listenable src)
    {
        m_listeners.copyValuesFrom(src);
    }

    private CommonSink m_listeners;
}

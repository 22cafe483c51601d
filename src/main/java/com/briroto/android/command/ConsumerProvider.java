package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.CommonSink;
import com.briroto.android.net.ObjectCache;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;

import java.util.Enumeration;

/**
 *  Provider with a single session and a shared object cache.
 */
class ConsumerProvider implements Provider
{
    /**
     * Constructor.
     */
    public ConsumerProvider() {
        // The cache is shared by every session this provider serves.
        m_cache = ObjectFactory.createRange(ProtocolConstants.CACHE_INITIAL_SIZE, ProtocolConstants.CACHE_MAX_SIZE);
        m_listeners = new CommonSink(Helpers.plain("Consumer"));
    }

    /**
     * Only sets the per-message arguments; the passed session is not kept, unlike
     * TicketProvider.start.
     */
    @Override
    public void start(com.briroto.android.api.Session briroto)
    {
        // Arguments passed along with every session message
        m_args = ArgBuilder.single(Helpers.asNotifier(this));
    }

    @Override
    public void stop()
    {
        // Clear out the cache and release references
        m_cache.onLowMemory();
        // After stop, sendTo still dispatches, but with null arguments.
        m_args = null;
    }

    @Override
    public void setCallback(SessionCallback callback)
    {
        m_callback = callback;
    }

    @Override
    public void addSession(Session session)
    {
        // Hold a reference to the new session and register
        // the default message handlers.
        m_session = session;
        // A new registry holds only the session request and response commands until a version is
        // registered.
        m_session.setHandlers(HandlerRegistry.createDefault());

        // Broadcast a new session request.
        broadcast(Helpers.plain("session_request"), null);
    }

    @Override
    public void removeSession(Session session)
    {
        // Purge the session, clear out the object cache and notify
        // listeners.
        m_session = null;
        // The cache is cleared because it is shared and the only session is gone.
        m_cache.onLowMemory();
        // Event 1 with info 2 marks session removal; reset uses event 1 with info 4.
        dispatchEvent(null, 1, 2, null);
    }

    @Override
    public void reset()
    {
        // Notify listeners of the reset request.
        dispatchEvent(null, 1, 4, null);
    }

    @Override
    public Session getSession(String key)
    {
        // There is only ever one session.
        return m_session;
    }

    /**
     * Dispatches to the given session's handlers but passes the single stored session as the
     * context.
     */
    @Override
    public void sendTo(Session session, String message)
    {
        // If no callback or no parent session, bail...
        if ((null == m_callback) || (null == m_session))
            return;

        // Let the session's handlers process the message.
        session.getHandlers().dispatchWithParams(m_callback, m_session, message, m_args);
    }

    @Override
    public void broadcast(String message, GArray<Object> args)
    {
        // If no callback or no parent session, bail...
        if ((null == m_callback) || (null == m_session))
            return;

        // Let the session's handlers process the message.
        m_session.getHandlers().dispatch(m_callback, m_session, message, args);
    }

    /**
     * The session argument is ignored; everything goes through broadcast.
     */
    @Override
    public void send(Session session, String message, GArray<Object> args)
    {
        // Every message goes to the single session.
        broadcast(message, args);
    }

    @Override
    public ObjectCache getCache(Session session)
    {
        // All sessions use the same cache
        return m_cache;
    }

    @Override
    public boolean addListener(Notifier listener)
    {
        // Pass onto the event handler...
        return m_listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(Notifier listener)
    {
        // Pass onto the event handler...
        return m_listeners.removeListener(listener);
    }

    @Override
    public GArray<Notifier> getListeners()
    {
        // Pass onto the event handler...
        return m_listeners.getListeners();
    }

    @Override
    public void dispatchEvent(com.briroto.android.api.Session briroto, int event, int info, Object obj)
    {
        // Notify listeners of event...
        m_listeners.notifyListeners(briroto, event, info, obj);
    }

    @Override
    public boolean hasValue(long listenerId)
    {
        return m_listeners.hasValue(listenerId);
    }

    @Override
    public void setValue(long listenerId, Object data)
    {
        m_listeners.setValue(listenerId, data);
    }

    @Override
    public Object getValue(long listenerId)
    {
        return m_listeners.getValue(listenerId);
    }

    @Override
    public void removeValue(long listenerId)
    {
        m_listeners.removeValue(listenerId);
    }

    @Override
    public Enumeration<Long> getKeys()
    {
        return m_listeners.getKeys();
    }

    @Override
    public void copyValuesFrom(Listenable source)
    {
        m_listeners.copyValuesFrom(source);
    }

    private SessionCallback   m_callback;
    private ObjectCache       m_cache;
    private Session           m_session;
    private GArray<Object>    m_args;
    private CommonSink        m_listeners;
}

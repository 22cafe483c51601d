package com.briroto.android.command;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.CommonSink;
import com.briroto.android.net.ObjectCache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Provider that keeps one session per key and forwards
 *  core events to all of them.
 */
class TicketProvider implements Provider
{
    /**
     * Constructor.
     */
    public TicketProvider() {
        // Sessions are keyed by id; adding a session with an existing id replaces the earlier one.
        m_tickets = new Hashtable<String, Session>();
        m_listeners = new CommonSink(Helpers.plain("Provider"));
    }

    @Override
    public void start(com.briroto.android.api.Session briroto)
    {
        // If already started, bail...
        if (null != m_briroto) {
            return;
        }

        // Grab reference to specified Briroto and add listeners.
        m_briroto = (AppContext)briroto;
        Notifier listener = Helpers.asNotifier(this);
        m_briroto.addListener(listener);
        m_briroto.getLockable().addListener(listener);
        m_briroto.getSettings().addListener(listener);

        // Arguments passed along with every session message
        m_args = ArgBuilder.pair(m_briroto, listener);
    }

    @Override
    public void stop()
    {
        // If not started, bail...
        if (null == m_briroto) {
            return;
        }

        // Close all active contexts.
        if (null != m_callback) {
            // Grab list of all sessions before closing them.
            int ii;
            int count               = m_tickets.size();
            GVector<Session> values = new GVector<Session>(count);
            Enumeration keysEnum    = m_tickets.keys();
            while (keysEnum.hasMoreElements())
            {
                String key = (String)keysEnum.nextElement();
                values.addElement(m_tickets.get(key));
            }

            // Now go through all registered sessions and close them...
            for (ii = 0; ii < count; ++ii)
            {
                Session session     = values.elementAt(ii);

                // Do the disconnect.
                m_callback.onSessionClosed(session);
            }
        }

        // Arguments are cleared before unregistering, mirroring start in reverse.
        m_args = null;

        // Remove any additional listeners...
        Notifier listener = Helpers.asNotifier(this);
        m_briroto.getLockable().removeListener(listener);
        m_briroto.getSettings().removeListener(listener);
        m_briroto.removeListener(listener);

        // Clear out briroto and callback reference...
        m_briroto   = null;
        // Clearing the callback makes later sends and broadcasts no-ops until a new one is set.
        m_callback  = null;
    }

    @Override
    public void setCallback(SessionCallback callback)
    {
        m_callback = callback;
    }

    @Override
    public void addSession(Session context)
    {
        // Store him in our session list
        m_tickets.put(context.getId(), context);

        // Install all default command handlers
        context.setHandlers(HandlerRegistry.createDefault());
    }

    @Override
    public void removeSession(Session context)
    {
        // Remove from our ticket list
        m_tickets.remove(context.getId());
    }

    /**
     * Does nothing for this provider.
     */
    @Override
    public void reset()
    {
    }

    @Override
    public Session getSession(String key)
    {
        // Return requested session (null if not found).
        return m_tickets.get(key);
    }

    @Override
    public void sendTo(Session context, String message)
    {
        // If no core SDK or no callback, bail...
        if ((null == m_briroto) || (null == m_callback))
            return;

        // Let the session's handlers process the message.
        if (!context.getHandlers().dispatchWithParams(m_callback, context, message, m_args))
        {
            // Message not handled. Force a hard close...
            m_callback.onSessionClosed(context);
        }
    }

    @Override
    public void broadcast(String message, GArray<Object> parameters)
    {
        // If no callback, bail...
        if (null == m_callback)
            return;

        // Pass the message to every session.
        Enumeration keysEnum = m_tickets.keys();
        // Hashtable enumeration order is unspecified, so sessions receive broadcasts in no set
        // order.
        while(keysEnum.hasMoreElements())
        {
            // Grab the ticket for this key
            String key          = (String)keysEnum.nextElement();
            Session context    = m_tickets.get(key);

            // Fire off the message
            context.getHandlers().dispatch(m_callback, context, message, parameters);
        }
    }

    @Override
    public void send(Session context, String message, GArray<Object> parameters)
    {
        // If no callback, bail...
        if (null == m_callback)
            return;

        // Let the session's handlers process the message.
        context.getHandlers().dispatch(m_callback, context, message, parameters);
    }

    @Override
    public ObjectCache getCache(Session context)
    {
        // Provides no cache; callers that use the result without checking for null will throw.
        return null;
    }

    @Override
    public void dispatchEvent(com.briroto.android.api.Session briroto, int event, int info, Object obj)
    {
        // If no core SDK or no callback, bail...
        if ((null == m_briroto) || (null == m_callback))
            return;

        // Detect the event type
        if (1 == event)
        {
            // Detect relevant invite changes
            if (0 != (0x400000 & info)) {
                onInviteAdded((Invite)obj);
            }
            if (0 != (0x800000 & info)) {
                onInviteRemoved((Invite)obj);
            }
        }

        // Check for relevant condition
        if (65538 == event)
        {
            // Either bit in 0x6000 triggers one state notice.
            if (0 != (0x6000 & info)) {
                notifyStateChanged();
            }
        }
        else if (5 == event)
        {
            if (0 != (1 & info)) {
                notifyLocationChanged();
            }
            else if (0 != (2 & info)) {
                notifyLocationChanged();
            }
        }
        else if (6 == event)
        {
            if (0 != (1 & info)) {
                notifyLocationChanged();
            }
        }

        // Notify listeners of event...
        m_listeners.notifyListeners(briroto, event, info, obj);
    }

    private void onInviteAdded(Invite invite)
    {
        // Package the invite and forward as an event
        GArray<Object> parameters = ArgBuilder.pair(m_briroto, invite);
        broadcast(TicketInviteCommand.name(), parameters);
    }

    private void onInviteRemoved(Invite invite)
    {
        GArray<Object> parameters = ArgBuilder.pair(m_briroto, invite);
        // Removal is forwarded under the request invite command name.
        broadcast(RequestInviteCommand.name(), parameters);
    }

    private void notifyStateChanged()
    {
        // Package the briroto and forward as event
        GArray<Object> parameters = ArgBuilder.single(m_briroto);
        broadcast(SharingStateCommand2.name(), parameters);
    }

    private void notifyLocationChanged()
    {
        // Package the briroto and forward as event
        GArray<Object> parameters = ArgBuilder.single(m_briroto);
        // Location changes are forwarded as a system health message.
        broadcast(SystemHealthCommand2.name(), parameters);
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

    private SessionCallback           m_callback;
    private AppContext                m_briroto;
    private Hashtable<String, Session> m_tickets;
    private GArray<Object>            m_args;
    private CommonSink                m_listeners;
}

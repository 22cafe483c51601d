package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.api.Session;

/**
 * Owns a list of extensions and forwards the manager's start, stop and active state to each of
 * them. At most one extension is tracked as active, and its description is pushed to the host.
 */
class ExtensionManager
    implements SessionListener, SessionManager
{
    /**
     * Default constructor for ExtensionManager.
     */
    public ExtensionManager()
    {
        _extensions = new GVector<TicketSession2>();
    }

    /**
     * @return List of extensions managed by this manager.
     */
    public GArray<TicketSession2> getExtensions()
    {
        return _extensions;
    }

    /**
     * Add an extension to be managed by this manager.
     *
     * @param extension Extension to add.
     */
    public void addExtension(TicketSession2 extension)
    {
        // The extension is always stored, even before start; start() later starts every stored
        // extension.
        _extensions.addElement(extension);
        // When the manager is already running, a late addition is started at once and brought to
        // the current inactive state. Extensions start out active, so only the inactive case needs
        // a call.
        if(null != _host)
        {
            extension.start(_host, getHandle());
            if (!_active)
            {
                extension.setActive(false);
            }
        }
    }

    /**
     * Activation changes reported by an extension are ignored here.
     *
     * @param notice The extension.
     * @param actived Its new state.
     */
    public void notifyExtension(TicketSession2 notice, boolean actived)
    {
    }

    /**
     * Called when the manager is started.
     *
     * @param host The owner of the service.
     */
    public void start(Session host)
    {
        // The host is set before the loop so that start() and the later activate() calls see it.
        _host = host;
        SessionListener listener = getHandle();
        int i = 0, length = _extensions.size();
        for (i = 0; i< length; ++i)
        {
            TicketSession2 extension = _extensions.elementAt(i);
            extension.start(_host, listener);
        }
    }

    /**
     * Called when the manager should be stopped.
     */
    public void stop()
    {
        // Every extension is stopped and then dropped, so a later start() has nothing to restart
        // until extensions are added again.
        int i = 0, length = _extensions.size();
        for (i = 0; i< length; ++i)
        {
            TicketSession2 extension = _extensions.elementAt(i);
            extension.stop();
        }
        _extensions.removeAllElements();
        _host = null;
        _activeExtension = null;
    }

    /**
     * Mark the manager as active or not.
     *
     * @param active The new state, passed on to every extension.
     */
    public void setActive(boolean active)
    {
        // A repeated value returns early, so extensions never get a duplicate setActive call.
        if (_active == active)
        {
            return;
        }

        _active = active;

        // notify each extension
        int i = 0, length = _extensions.size();
        for (i = 0; i< length; ++i)
        {
            TicketSession2 extension = _extensions.elementAt(i);
            extension.setActive(_active);
        }
    }

    /**
     * Set the description used when no extension is active.
     *
     * @param name Name to set
     */
    public void setDefaultName(String name)
    {
        _defaultName = name;
    }

    /**
     * Called when an extension has taken over the ticket session.
     *
     * @param extension extension which is active
     */
    public void onSessionAdded(TicketSession2 extension)
    {
        // Activating over another extension only logs the conflict; the newer extension still
        // replaces the old one.
        if ((_activeExtension != null) && (_activeExtension != extension))
        {
            DiagLog.log(5, "[ExtensionManager.activated] Attempting to activate extension " + extension.getName() +  " while extension " + _activeExtension.getName() + " is active");
        }
        // Needs start() to have set _host; calling this before start or after stop dereferences
        // null.
        _activeExtension = extension;

        // update the host with the active extension's description
        ((AppContext)_host).setBuildName(_activeExtension.getDescription());
    }

    /**
     * Called when an extension has released the ticket session.
     *
     * @param extension extension which has released
     */
    public void onSessionRemoved(TicketSession2 extension)
    {
        // A mismatched deactivate is ignored, so only the current active extension (or a call
        // while none is active) resets the description.
        if ((_activeExtension != null) && (_activeExtension != extension))
        {
            DiagLog.log(5, "[ExtensionManager:deactivated] Attempting to deactivate extension " + extension.getName() + " while extension " + _activeExtension.getName() + " is active");
            return;
        }

        // Falls back to _defaultName, which can be null if setDefaultName was never called.
        _activeExtension =  null;

        // fall back to the default description
        ((AppContext)_host).setBuildName(_defaultName);
    }

    /**
     * Fetch the internal interface to this instance.
     *
     * @return The handle for this manager.
     */
    private SessionListener getHandle()
    {
        return Helpers.wrap(this);
    }

    /**
     * Whether the manager is active.
     */
    private boolean             _active = true;
    private TicketSession2      _activeExtension;
    private String              _defaultName;

    private GVector<TicketSession2> _extensions;
    private Session                 _host;
}

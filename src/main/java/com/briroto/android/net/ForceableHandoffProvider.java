package com.briroto.android.net;

import com.briroto.android.core.GValue;

/**
 * A location source whose handoff detector starts only once it has been started with a session and
 * given a location; most query methods return fixed values.
 */
class ForceableHandoffProvider
    implements LocationSource2
{
    /**
     * Default constructor for ForceableHandoffProvider.
     */
    public ForceableHandoffProvider()
    {
    }

    /**
     * @return True if the provider has been started.
     */
    public boolean isEnabled() { return null != _session; }

    /**
     * @return The id of this provider (none).
     */
    public String getProviderId() { return null; }

    /**
     * @return The label of this provider (none).
     */
    public String getLabel() { return null; }

    /**
     * @return true if a location has been set.
     */
    public boolean isActive() { return null != _location; }

    /**
     * @return Always true.
     */
    public boolean isSupported() { return true; }

    /**
     * @param code The code to look up.
     * @return The name of the code's state (none).
     */
    public String getNameForCode(int code) { return null; }

    /**
     * @return Always zero.
     */
    public int getCount() { return 0; }

    /**
     * Nothing to clear.
     */
    public void clear() {}

    /**
     * @return Always true.
     */
    public boolean isReady() { return true; }

    /**
     * Starts the provider
     *
     * @param session the parent session
     */
    public void start(AppContext session)
    {
        DiagLog.log(1, "[ForceableHandoffProvider.start]");
        _session = session;
    }

    @Override
    public void stop()
    {
        DiagLog.log(1, "[ForceableHandoffProvider.stop]");
        // The guard keeps stop() quiet when no handoff session was running; _session is cleared
        // after the detector is unregistered from it.
        if (_sessionStarted)
        {
            stopSession();
        }

        _session = null;
    }

    public void onStart()
    {
        startSessionIfPossible();
    }

    public void onStop()
    {
        stopSession();
    }

    /**
     * Only logs the call.
     *
     * @param state TRUE for active, FALSE for inactive
     */
    public void setActive(boolean state)
    {
        DiagLog.log(1, "[ForceableHandoffProvider.setActive]");
    }

    /**
     * Set the location handed to the handoff session.
     */
    public void setFlightInfo(GValue location) { _location = location; }

    /**
     * @return The last known location, or null.
     */
    public GValue getLastLocation() { return _location; }

    private void startSessionIfPossible()
    {
        DiagLog.log(1, "[ForceableHandoffProvider.startHandoffSessionIfPossible]");
        // No session is created until start() has been called and setFlightInfo has given a non-null
        // value; otherwise the call does nothing.
        if (isEnabled() && isActive() && isReady())
        {
            startSession();
        }
    }

    private void startSession()
    {
        // Repeated calls while a session is running leave the existing detector alone.
        if (null != _handoffSession)
        {
            return;
        }

        DiagLog.log(1, "[ForceableHandoffProvider.startHandoffSession]");
        // The detector receives the location at creation time; later setFlightInfo calls do not
        // reach a running session.
        _handoffSession = new ProviderTicketDetector(_session, _location, getProviderId(), getLabel());
        _handoffSession.start();

        _session.addListener(_handoffSession);
        _sessionStarted = true;
    }

    private void stopSession()
    {
        if (null == _handoffSession)
        {
            return;
        }

        DiagLog.log(1, "[ForceableHandoffProvider.stopHandoffSession]");
        // The timer is removed before the detector is stopped, which requires _session to still be
        // set.
        _session.removeListener(_handoffSession);
        _handoffSession.stop();
        _handoffSession = null;
        _sessionStarted = false;
    }

    private ActivityTimer   _handoffSession;
    private AppContext          _session;
    private boolean             _sessionStarted = false;
    protected GValue            _location;
    private TaskQueue           _pendingTrigger;
}

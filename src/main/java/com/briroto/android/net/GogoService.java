package com.briroto.android.net;

import com.briroto.android.api.CoreSession;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocationService;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Hotspot and location provider for in-flight wifi. It first watches the status server, then once
 * a flight is reported it replaces the session's location provider with a poller, and it may hand
 * off to a ticket detector.
 */
class GogoService implements LocationSource2, WifiHotspot {
    /**
     * Constructor.
     */
    public GogoService() {
        m_inFlight = false;
        m_handoffAllowed = false;
        // The parameter map holds the hotspot SSID and the status endpoint; both getSSID and the
        // poller read from it.
        m_params = GFactory.createIntValue(2);
        m_params.put(Helpers.key("wifi_ssid"), ProviderKeys.getGogoInflightKey());
        m_params.put(Helpers.key("inflight_endpoint"), ProviderKeys.getGogoStatusUrl());
    }

    /**
     * Returns the SSID associate with this hotspot.
     * 
     * @return SSID
     */
    @Override
    public String getSSID() {
        return m_params.getString(Helpers.key("wifi_ssid"));
    }

    /**
     * Activates this hotspot for Briroto.
     * 
     * @param briroto Briroto instance to use
     */
    @Override
    public void attachBriroto(
        AppContext  briroto)
    {
        // Make sure we're not already started
        if (null != m_brirotoSession) {
            // activate() is idempotent; a non-null session marks this service as activated.
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.activate]");

        // Save reference to Briroto instance
        m_brirotoSession = briroto;

        //  Startup wifi session
        startWifiSession();
    }

    /**
     * Deactivates this hotspot for Briroto.
     */
    @Override
    public void deactivate() {
        // Make sure we are started
        if (null == m_brirotoSession) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.deactivate]");

        // Stop sessions
        stopWifiSession();

        // Release Briroto instance reference.
        m_brirotoSession = null;
    }

    /**
     * Call when Briroto is being suspended.
     */
    @Override
    public void onStop()
    {
    }

    /**
     * Call when Briroto is being resumed.
     */
    @Override
    public void onStart()
    {
    }

    /**
     * Is this service active?
     * 
     * @return true if active, false otherwise
     */
    @Override
    public boolean isActive() {
        // Active needs both flight info and the in-flight flag from the last status reply.
        return ((null != m_flightInfo) && m_inFlight);
    }

    /**
     * Generates suggested share name based on provided code.
     * 
     * @param code Suggested share name code
     * @return Suggested share name
     */
    @Override
    public String getNameForCode(
        int code)
    {
        // Only do hotspot specific messages
        if (null == m_brirotoSession) {
            // Returns null before activation so callers fall back to generic names.
            return null;
        }

        // Generate the flight specific url
        return InflightUrls.buildFlightUrl(
            code,
            m_flightId,
            m_flightInfo,
            m_brirotoSession.getTicketStatus().getAccessToken()
        );
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public GValue getLastLocation() {
        return m_params;
    }

    /**
     * Allows this hotspot to begin the handoff.
     */
    @Override
    public void clear() {
        // Sanity check
        if (m_handoffAllowed) {
            // Handoff may be allowed only once; later calls do nothing.
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.allowHandoff]");

        m_handoffAllowed = true;
        // Handoff still waits until a flight is active and the session is set.
        tryStartHandoff();
    }

    /**
     * Returns if this hotspot is ready to begin the handoff.
     * 
     * @return true if ready, false otherwise
     */
    @Override
    public boolean isReady() {
        return m_handoffAllowed;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return (null != m_brirotoSession);
    }

    public void onFlightNumber(
        String  flightId,
        GValue  flightInfo,
        boolean inFlight)
    {
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.flightDetected]");

        // Save the flight info
        m_flightId = flightId;
        m_flightInfo = flightInfo;
        m_inFlight = inFlight;

        // Stop watching the server and start providing locations
        stopWatchingServer();
        startProviderSession();

        // If Briroto is already active we can go ahead and toggle this service
        if (m_brirotoSession.isActive()) {
            m_brirotoSession.getStorage().dispatchEvent(m_brirotoSession, 12, 2, Helpers.wrap(this));
        }

        // Try to start handoff procedure, if allowed
        tryStartHandoff();
    }

    @Override
    public String getLabel() {
        return ProviderKeys.getGogoKey();
    }

    /**
     * Sets the current flight information.
     * 
     * @param flightInfo Flight information
     */
    @Override
    public void setFlightInfo(GValue flightInfo) {
        m_flightInfo = flightInfo;
    }

    /**
     * Sets the active state of this provider.
     * 
     * @param active true to activate, false to deactivate
     */
    @Override
    public void setActive(
        boolean     active)
    {
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.setActive]");
        // Restarts watching only if it has stopped, for example after a flight was found.
        if (active && !isWatchingServer()) {
            startWatchingServer();
        }
    }

    @Override
    public void start(
        AppContext  briroto)
    {
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.start]");
        briroto.getWifiScanner().setWifiListener(Helpers.wrap(this));
    }

    @Override
    public void stop() {
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.stop]");
        deactivate();
    }

    private void startWifiSession() {
        // If already started, no need to continue
        if (null != m_wifiSession) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.startWifiSession]");

        // Startup the wifi session that will be used by all other session handlers
        m_wifiSession = new TaskRunner(m_brirotoSession.getHandler());
        m_wifiSession.start(1);

        // Start watching the server
        startWatchingServer();

        // Switch network stack over to high perf mode
        m_brirotoSession.getWifiScanner().getScanner().configure(true, 10000);
    }

    private void stopWifiSession() {
        // Make sure we are started
        if (null == m_wifiSession) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.stopWifiSession]");

        // Do a graceful shutdown where we clean up the children first
        stopHandoffSession();
        stopProviderSession();
        stopWatchingServer();

        // Shut down the wifi session
        m_wifiSession.shutdown(AppConstants.isNonAndroidOs());
        // Clearing this lets a later activate() build a fresh queue.
        m_wifiSession = null;
    }

    private void startProviderSession() {
        // If already started, no need to continue
        if (null != m_gogoSessionProvider) {
            // A non-null saved provider marks the provider session as running.
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.startProviderSession]");

        // Stop the server watcher
        stopWatchingServer();

        // The session's original provider and share setting are saved here so stopProviderSession
        // can put them back.
        TicketListener target = (TicketListener)m_brirotoSession.getLocationManager();
        m_sharePublic = target.isBackgroundEnabled();
        m_gogoSessionProvider = target.getPlaceList();

        // Use the poller as location provider
        target.setLocationService(new LocationPoller(
            m_brirotoSession.getHandler(),
            m_wifiSession,
            m_params.getString(Helpers.key("inflight_endpoint"))
        ));

        // Switch the location mode
        m_oldMode = m_brirotoSession.getFlags();
        // The previous location mode is saved just before it is switched, and stopProviderSession
        // restores it.
        m_brirotoSession.setFlags(3);

        // Register as location source
        ((StatusChannel)m_brirotoSession.getStorage()).setHandoff(Helpers.wrap(this));

        // Handoff may already be allowed, so starting the provider can be what unblocks it.
        tryStartHandoff();
    }

    private void stopProviderSession() {
        // Make sure we are started
        if (null == m_gogoSessionProvider) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.stopProviderSession]");

        CoreSession target = m_brirotoSession.getLocationManager();
        target.setBackgroundEnabled(m_sharePublic);
        target.setLocationService(m_gogoSessionProvider);
        // Clearing this marks the provider session as stopped and allows a restart.
        m_gogoSessionProvider = null;

        // Put back our mode
        m_brirotoSession.setFlags(m_oldMode);

        // Reset the location request
        ((StatusChannel)m_brirotoSession.getStorage()).setHandoff((LocationSource2)null);
    }

    private void tryStartHandoff() {
        // If blocked or usage not enabled, don't continue
        if (!isEnabled() || !isActive() || !isReady()) {
            return;
        }

        // Good to go
        startHandoffSession();
    }

    private void startHandoffSession() {
        // If already started, no need to continue
        if (null != m_gogoSessionHandoff) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.startHandoffSession]");

        // Create and start the handoff session
        m_gogoSessionHandoff = new ProviderTicketDetector(
            m_brirotoSession,
            m_flightInfo,
            ProviderKeys.getFlightKey(),
            ProviderKeys.getGogoKey()
        );
        m_gogoSessionHandoff.start();
        // The detector is registered as a session listener after start; stop unregisters it first, in
        // reverse order.
        m_brirotoSession.addListener(m_gogoSessionHandoff);
    }

    private void stopHandoffSession() {
        // Make sure we are started
        if (null == m_gogoSessionHandoff) {
            return;
        }
        DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.stopHandoffSession]");

        // End it
        m_brirotoSession.removeListener(m_gogoSessionHandoff);
        m_gogoSessionHandoff.stop();
        m_gogoSessionHandoff = null;
    }

    private void startWatchingServer() {
        // If not already started, start it now
        if (null == m_serverWatcher) {
            DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.startWatchingServer]");

            // The watcher polls the same endpoint the poller later uses, on the shared wifi queue.
            m_serverWatcher = new ServerWatcher(m_params.getString(Helpers.key("inflight_endpoint")));
            m_serverWatcher.start(Helpers.wrap(this), m_brirotoSession.getHandler(), m_wifiSession);
        }
    }

    private void stopWatchingServer() {
        // If we are started, stop it now
        if (null != m_serverWatcher) {
            DiagLog.log(DiagLog.LEVEL_GENERAL, "[GogoService.stopWatchingServer]");
            m_serverWatcher.stop();
            m_serverWatcher = null;
        }
    }

    private boolean isWatchingServer() {
        return (null != m_serverWatcher);
    }

    private AppContext          m_brirotoSession;
    private ServerWatcher       m_serverWatcher;
    private GLocationService    m_gogoSessionProvider;
    private ActivityTimer       m_gogoSessionHandoff;
    private GValue              m_params;
    private TaskQueue           m_wifiSession;
    private boolean             m_inFlight;
    /**
     * Defaults restored if the provider session stops before these are captured.
     */
    private int                 m_oldMode = 1;
    private boolean             m_sharePublic = true;
    private boolean             m_handoffAllowed;
    private String              m_flightId;
    private GValue              m_flightInfo;
}

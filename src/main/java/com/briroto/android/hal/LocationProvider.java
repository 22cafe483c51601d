package com.briroto.android.hal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.TrackPoint;

import java.util.List;

/**
 * Default provider, chooses best from multiple sources (gps and network).
 */
class LocationProvider implements GLocationService
{
    /**
     * All four STATE_ constants equal 0, so they cannot tell states apart; the code compares raw
     * state numbers instead.
     */
    public final static int STATE_UNKNOWN                 = 0;
    public final static int STATE_AVAILABLE               = 0;
    public final static int STATE_TEMPORARILY_UNAVAILABLE = 0;
    public final static int STATE_OUT_OF_SERVICE          = 0;

    /**
     * Both MODE_ constants equal 0; createSettings and setRequest take raw mode numbers instead.
     */
    public final static int MODE_NETWORK    = 0;
    public final static int MODE_GPS        = 0;

    /**
     * Two minutes: 1000 * 60 * 2 = 120000 ms, the window isBetterLocation uses to call one fix
     * significantly newer or older.
     */
    private final static int MAX_LOCATION_AGE_MS = 1000 * 60 * 2;

    private Context                 context;
    private LocationManager         manager;
    private GLocationListener       listener;
    private GLocationRequest           settings;
    private GpsListener             gpsUpdates;
    private NetworkListener         networkUpdates;
    private PassiveListener         passiveUpdates;
    private Handler                 handler;
    IdleTimerTask                   idleTimer;
    private boolean                 useGps;
    private boolean                 useNetwork;
    private boolean                 usePassive;
    private Location                lastLocation;
    boolean                         idleTimerExpired;
    /**
     * Overall and per-source states share one numbering: 1 unknown, 2 disabled, 3 delivering, 4
     * out of service or temporarily unavailable.
     */
    int                             state;
    int                             networkState;
    int                             gpsState;

    public LocationProvider(Context context)
    {
        this.context = context;
        // Every state starts at 1 so the first real report from a source counts as a change.
        this.state = 1;
        this.networkState = 1;
        this.gpsState = 1;
        this.handler = new Handler();
        this.lastLocation = null;
        this.idleTimerExpired = false;
        // A null request enables GPS and network and leaves passive off; nothing starts yet
        // because manager is still null.
        setRequest(null);
    }

    /**
     * Start updates
     */
    public void start()
    {
        // A second start while running does nothing; start only ever acquires manager once.
        if (null == manager)
        {
            try
            {
                manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

                startGpsUpdates();
                startNetworkUpdates();
                startPassiveUpdates();
            }
            catch (Throwable e)
            {
                DiagLog.logThrowable(e, false);
                // Any failure part way through undoes whichever listeners already started and
                // clears manager, so isStarted stays false.
                stop();
            }
        }
    }

    /**
     * Stop updates
     */
    public void stop()
    {
        if (null != manager)
        {
            try
            {
                stopNetworkUpdates();
                stopGpsUpdates();
                stopPassiveUpdates();
            }
            catch (Throwable e)
            {
                DiagLog.logThrowable(e, false);
            }

            // Cleared even when a stop call threw, so a later start always reacquires the manager
            // and restarts every source.
            manager = null;
        }
    }

    /**
     * Return true if active
     */
    public boolean isStarted()
    {
        return (null != manager);
    }

    /**
     * Get last update received (if any)
     */
    public GLocation getLastLocation()
    {
        Location last = null;
        try
        {
            // Uses its own LocationManager, so this works whether or not the provider is started.
            LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked; an empty list gives a null result.
            List<String> providers = manager.getProviders(true);

            for (String provider : providers)
            {
                Location temp = manager.getLastKnownLocation(provider);
                if ((null != temp) && (isBetterLocation(temp, last)))
                {
                    last = temp;
                }
            }
        }
        catch (Throwable e)
        {
            // Suppress
        }

        // Errors, such as a missing location permission, leave last as it was, so callers may get
        // null or a partial best.
        return ((null == last) ? null : toBrirotoLocation(last));
    }

    /**
     * Add new listener
     */
    public void addListener(GLocationListener listener)
    {
        this.listener = listener;
    }

    /**
     * Change provider sources and parameters
     */
    public void setRequest(GLocationRequest settings)
    {
        this.settings = settings;

        if (null != this.settings)
        {
            int mode = this.settings.getSource();

            // Source bits: 1 network, 2 GPS, 4 passive; a source of 3, for example, enables
            // network and GPS but not passive.
            this.useNetwork = (0 != (mode & 1));
            this.useGps = (0 != (mode & 2));
            this.usePassive = (0 != (mode & 4));
        }
        else
        {
            this.useGps = true;
            this.useNetwork = true;
            this.usePassive = false;
        }

        // Dropping lastLocation here means the first fix under the new request is always
        // delivered.
        restartUpdates();
    }

    /**
     * Create pre-defined settings
     */
    public static GLocationRequest createSettings(int mode)
    {
        // The second argument differs only for mode 0 (1 against 0); any other mode returns null,
        // and setRequest then uses the defaults.
        switch (mode)
        {
            case 0:
                return GFactory.createLocationRequest(mode, 1, 3, 100, 0.0, 0);
            case 1:
                return GFactory.createLocationRequest(mode, 0, 3, 100, 0.0, 0);
            case 2:
                return GFactory.createLocationRequest(mode, 0, 3, 100, 0.0, 0);
            case 3:
                return GFactory.createLocationRequest(mode, 0, 3, 100, 0.0, 0);
        }
        return null;
    }

    /**
     * Send notification of a new location
     */
    protected boolean onLocation(String source, Location location)
    {
        if (null == listener)
        {
            return false;
        }

        // Fixes that do not beat the previous best are dropped and still report false, so the
        // calling listener does not count them as delivery.
        if (!isBetterLocation(location, lastLocation))
        {
            return false;
        }

        // We got new best location
        this.lastLocation = location;

        // Notify listener
        GLocation glocation = toBrirotoLocation(location);
        listener.onLocationChanged(glocation);
        return true;
    }

    /**
     * Convert event to Briroto
     */
    public static GLocation toBrirotoLocation(Location location)
    {
        // Absent optional fields become NaN rather than 0 so receivers can tell "missing" from a
        // real zero.
        return new TrackPoint(
            location.getTime(),
            location.getLatitude(),
            location.getLongitude(),
            (location.hasSpeed() ? location.getSpeed() : Float.NaN),
            (location.hasBearing() ? location.getBearing() : Float.NaN),
            (location.hasAltitude() ? (float)location.getAltitude() : Float.NaN),
            (location.hasAccuracy() ? location.getAccuracy() : Float.NaN),
            Float.NaN);
    }

    /**
     * Set overall status
     */
    private void setStatus(int status)
    {
        // The listener is only told about real transitions, never about repeats.
        if (status != this.state)
        {
            this.state = status;

            if (listener != null)
            {
                this.listener.onStatusChanged(this.state);
            }
        }
    }

    /**
     * Update overall status
     */
    private void updateStatus()
    {
        // Prefer a delivering source (3), then an unknown one (1), else out of service (4)
        if (networkState == gpsState)
        {
            // Both sources agree, so their shared state is the overall state.
            setStatus(gpsState);
        }
        else if ((3 == networkState) || (3 == gpsState))
        {
            setStatus(3);
        }
        else if ((1 == networkState) || (1 == gpsState))
        {
            setStatus(1);
        }
        else
        {
            setStatus(4);
        }
    }

    /**
     * Set new network state
     */
    protected void setNetworkState(int state)
    {
        // Without this guard an "available" status callback would demote a delivering source back
        // to unknown.
        if (state != networkState)
        {
            // Ignore a drop back to unknown (1) while the source is delivering (3)
            if ((state != 1) || (networkState != 3))
            {
                networkState = state;

                // Update status
                updateStatus();
            }
        }
    }

    /**
     * Set new GPS state
     */
    protected void setGpsState(int state)
    {
        if (state != gpsState)
        {
            // Ignore a drop back to unknown (1) while the source is delivering (3)
            if ((state != 1) || (gpsState != 3))
            {
                gpsState = state;

                // Update status
                updateStatus();
            }
        }
    }

    /**
     * Start network updates
     */
    protected void startNetworkUpdates()
    {
        // After GPS delivers a fix idleTimerExpired is true, and network stays off until the idle
        // timer resets the flag.
        if (!idleTimerExpired)
        {
            if (null == networkUpdates)
            {
                if (useNetwork)
                {
                    // Start network updates
                    networkUpdates = new NetworkListener(this);
                    // Network always asks for every update, with no time or distance floor; the
                    // request settings apply only to GPS.
                    networkUpdates.startUpdates(manager, 0, 0);
                }
            }
        }
    }

    /**
     * Stop network updates
     */
    protected void stopNetworkUpdates()
    {
        if (null != networkUpdates)
        {
            // Stop network updates
            networkUpdates.stopUpdates(manager);
            networkUpdates = null;
        }
    }

    /**
     * Start passive updates
     */
    protected void startPassiveUpdates()
    {
        if (null == passiveUpdates)
        {
            if (usePassive)
            {
                // Start passive updates
                passiveUpdates = new PassiveListener(this);
                passiveUpdates.startUpdates(manager, 0, 0);
            }
        }
    }

    /**
     * Stop passive updates
     */
    protected void stopPassiveUpdates()
    {
        if (null != passiveUpdates)
        {
            // Stop passive updates
            passiveUpdates.stopUpdates(manager);
            passiveUpdates = null;
        }
    }

    /**
     * Start gps updates
     */
    protected void startGpsUpdates()
    {
        if (null == gpsUpdates)
        {
            if (useGps)
            {
                // Start GPS updates
                long time = 0;
                float dist = 0;

                if (null != settings)
                {
                    // getTimeout is used as the minimum time between GPS updates in milliseconds;
                    // the null case means no throttling.
                    time = settings.getTimeout();
                    dist = (float)settings.getMinDistance();
                }

                gpsUpdates = new GpsListener(this);
                gpsUpdates.startUpdates(manager, time, dist);
            }
        }
    }

    /**
     * Stop GPS udpates
     */
    protected void stopGpsUpdates()
    {
        if (null != gpsUpdates)
        {
            // Stop GPS updates
            gpsUpdates.stopUpdates(manager);
            gpsUpdates = null;
        }
    }

    /**
     * Start idle timer
     */
    protected void startIdleTimer()
    {
        if (null == idleTimer)
        {
            DiagLog.log(1, "[LocationProvider] Starting location timer");
            idleTimer = new IdleTimerTask(this);
            // If the post is refused the field is cleared, so a later call can try again instead
            // of waiting on a timer that never runs.
            if (!handler.postDelayed(idleTimer, 10 * 1000))
            {
                idleTimer = null;
            }
        }
    }

    /**
     * Stop idle timer
     */
    protected void stopIdleTimer()
    {
        if (null != idleTimer)
        {
            DiagLog.log(1, "[LocationProvider] Stopping location timer");
            // Removing the callback keeps a timer already queued from restarting network after a
            // stop.
            handler.removeCallbacks(idleTimer);
            idleTimer = null;
        }
    }

    /**
     * Restart and update now if started already
     */
    protected void restartUpdates()
    {
        // Stop updates
        stopGpsUpdates();
        stopNetworkUpdates();
        stopPassiveUpdates();

        // Clear last update
        lastLocation = null;

        // When not started this only resets listeners and lastLocation; start will begin updates
        // later.
        if (null != manager)
        {
            // Start updates
            startGpsUpdates();
            startNetworkUpdates();
            startPassiveUpdates();
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        if (currentBestLocation == null)
        {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // With the current fix at t = 0, a new one at t = 130000 ms wins regardless of accuracy,
        // and one at t = -130000 ms always loses.
        boolean isSignificantlyNewer = (timeDelta > MAX_LOCATION_AGE_MS);
        boolean isSignificantlyOlder = (timeDelta < -MAX_LOCATION_AGE_MS);
        boolean isNewer = (timeDelta > 0);

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer)
        {
        	return true;
        }
        // If the new location is more than two minutes older, it must be worse
        else if (isSignificantlyOlder)
        {
        	return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = (accuracyDelta > 0);
        boolean isMoreAccurate = (accuracyDelta < 0);
        // More than 200 m worse is rejected even from the same provider; up to 200 m worse is
        // accepted only when the fix is newer and from the same provider.
        boolean isSignificantlyLessAccurate = (accuracyDelta > 200);

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalProviders(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
        {
        	return true;
        }
        else if (isNewer && !isLessAccurate)
        {
        	return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
        	return true;
        }
        
        return false;
    }

    /** Checks whether two providers are the same */
    private boolean equalProviders(String provider1, String provider2)
    {
        if (provider1 == null)
        {
          // Two null providers count as the same provider.
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Convert to string
     */
    @Override
    public String toString()
    {
        return "com.briroto.android.hal.LocationProvider";
    }
}

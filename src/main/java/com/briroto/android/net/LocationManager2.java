package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;

import java.util.Enumeration;

/**
 * Counts location requests against a host and swaps the location provider and geofence manager,
 * selecting one of four request profiles when profiles are enabled; it also filters incoming fixes
 * before storing them.
 */
class LocationManager2 implements TicketListener
{
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private static final long MAX_AGE_MS = 1000 * 60 * 30;
    private static final int DEFAULT_MAX_ACCURACY = 200;
    private static final int LOW_PROFILE_MODE = 2;
    /**
     * Lower bound on the profile-derived value; anything at or below it falls back to
     * DEFAULT_MAX_ACCURACY.
     */
    private static final int MIN_MAX_ACCURACY = 100;

    public LocationManager2()
    {
        // Initialize variables
        started = false;

        // Create location listener list
        listeners = new CommonSink(
                Helpers.createString("LocationManager"));

        // Init location defaults
        resetProfiles();
        initAccuracy();
    }

    /**
     * Returns null when nothing is stored and no host is attached, or when the provider's fix
     * fails the usability check.
     */
    public GLocation getLocation()
    {
        // No stored location but a host is attached?
        if (null == lastLocation &&
            null != host)
        {
            // Fall back to the provider's last location if it is usable
            GLocation last = provider.getLastLocation();
            return isLocationUsable(last) ? last : null;
        }

        // Return last location
        return lastLocation;
    }

    /**
     * Only the transition from 0 to 1 asks the host to resume; later calls just raise the count.
     */
    public int enableLocation(boolean enable)
    {
        return enable ? startLocation() : stopLocation(false);
    }

    public int startLocation()
    {
        // Increment counter
        ++activeCount;

        // Ensure location is running
        if (1 == activeCount &&
            null != host)
        {
            // Force re-evaluation of state
            host.resume();
        }

        // Update debug log
        DiagLog.log(1, "[LocationManager.startLocation] Counter: " + Helpers.toString(activeCount));

        // Return updated counter
        return activeCount;
    }

    /**
     * Returns -1 when already at zero, so the counter never goes negative; force drops it straight
     * to zero whatever its value.
     */
    public int stopLocation(boolean force)
    {
        // Already stopped?
        if (0 == activeCount)
        {
            // Cannot stop when activeCount reaches 0
            return -1;
        }

        // Update counter
        if (force)
        {
            // Reset counter altogether
            activeCount = 0;
        }
        else
        {
            // Decrement count
            --activeCount;
        }

        // Stopping?
        if (0 == activeCount &&
            null != host)
        {
            // Force re-evaluation of state
            host.resume();
        }

        // Update debug log
        DiagLog.log(1, "[LocationManager.stopLocation] Counter: " + Helpers.toString(activeCount));

        // Return updated counter
        return activeCount;
    }

    /**
     * A null provider is ignored. The old provider is stopped without sending a lost-location
     * event, and the new one is stopped before wiring so it starts only through startProvider.
     */
    public void setLocationService(GLocationService provider)
    {
        // Null?
        if (null == provider)
        {
            // Done
            return;
        }

        // Stop current provider
        boolean wasStarted = started;
        // Detaching the listener from the old provider keeps its late callbacks from reaching this
        // object.
        if (null != this.provider)
        {
            stopProvider(false);
            this.provider.addListener(null);
        }

        // Swap in
        this.provider = provider;
        this.provider.stop();
        this.provider.addListener(Helpers.wrap(this));

        // Check profile
        selectProfile(true);

        // Restart
        if (wasStarted)
        {
            startProvider();
        }
    }

    /**
     * Geofences registered with the previous sink are copied to the new one, so swapping managers
     * keeps them.
     */
    public void setGeofenceManager(GGeofenceManager sink)
    {
        // Null?
        if (null == sink)
        {
            // Done
            return;
        }

        // Replace existing sink
        GArray geofences = null;
        if (null != this.sink)
        {
            this.sink.addListener(null);
            geofences = this.sink.getGeofences();
        }
        this.sink = sink;
        this.sink.addListener(Helpers.wrap(this));

        // Swap geofences if required
        if (null != geofences)
        {
            this.sink.addGeofences(geofences);
        }

        // Attach the current location if one already exists
        if (null != lastLocation)
        {
            this.sink.onLocation(lastLocation);
        }
    }

    private GGeofence findGeofence(String id)
    {
        GArray<GGeofence> fences = (null != sink) ? sink.listGeofences() : null;
        for (int i = 0, n = (null != fences) ? fences.length() : 0; i < n; ++i)
        {
            if (id.equals(fences.at(i).getId()))
            {
                return fences.at(i);
            }
        }
        return null;
    }

    public int getGeofenceCount()
    {
        GArray<GGeofence> fences = (null != sink) ? sink.listGeofences() : null;
        return (null != fences) ? fences.length() : 0;
    }

    public int getLocationState()
    {
        // Return cached state
        return permissionState;
    }

    public void setFilterEnabled(boolean enable)
    {
        filterEnabled = enable;
    }

    public boolean isFilterEnabled()
    {
        return filterEnabled;
    }

    /**
     * Only transition 1 (enter) or 2 (exit) is accepted; 1 maps to event 16 and 2 to event 32, the
     * same codes used for geofence added and removed.
     */
    public void onRegionTransition(String message, int priority)
    {
        // Have valid parameters?
        if (null == host ||
            Helpers.isEmpty(message) ||
            (1 != priority &&
             2 != priority))
        {
            // Nope, invalid message parameters
            return;
        }

        // Ensure private location objects are available
        host.getTriggerManager();

        // Find the registered geofence by its id, else create one that carries the id
        GGeofence fence = findGeofence(message);
        if (null == fence)
        {
            fence = GFactory.createGeofence(
                Double.NaN, Double.NaN, Double.NaN, message);
        }

        // Dispatch notifications for specified geofence
        int event = (1 == priority) ? 16 : 32;
        dispatchEvent(host, 8, event, fence);
    }

    /**
     * Must run before any method that reads host, clock, settings, provider or sink; most of them
     * dereference these without a null check.
     */
    public void start(AppContext host)
    {
        // Attach host, clock, settings
        this.host = host;
        this.clock = host.getTimeSource();
        this.settings = host.getLocationSource();

        //  Attach the session listener
        hostListener = new SessionListener2();
        host.getTicketSession().addListener(hostListener);

        PlatformContext context = host.getContext();

        // Assign default location provider
        setLocationService(HalFactory.createLocationService(context.getContext()));

        // Assign geofence manager, the platform one if supported
        setGeofenceManager((HalFactory.supportsFused(context.getContext())) ?
                HalFactory.createGeofenceManager(context.getContext()) :
                new ThrottledDispatcher(host.getHandler()));
    }

    /**
     * After this, host is null, so calls that use host without checking it must not be made until
     * attachHost runs again.
     */
    public void stop()
    {
        host.getTicketSession().removeListener(hostListener);
        hostListener = null;
        stopProvider(true);
        resetProfiles();
        listeners.clearListeners();

        // Clean up.
        this.settings = null;
        this.clock = null;
        this.host = null;
    }

    /**
     * The argument is ignored; this only re-evaluates the profile without forcing a change.
     */
    public void setActive(boolean active)
    {
        // Check profile
        selectProfile(false);
    }

    /**
     * Does nothing when stopped; when running, it restarts the provider without sending the
     * lost-location event.
     */
    public void refresh()
    {
        // Already started?
        if (started)
        {
            // Restart provider
            stopProvider(false);
            startProvider();
        }
    }

    public void addGeofence(GGeofence observer)
    {
        sink.addGeofence(observer);
    }

    public void removeGeofence(GGeofence observer)
    {
        sink.removeGeofence(observer);
    }

    public void setLocationEnabled(boolean forceShare)
    {
        // Host active?
        if (null == host)
        {
            // Cannot refresh state on an invalid host
            return;
        }

        // Attempt to start or stop
        updateRunning(forceShare);

        // Check for a profile change
        selectProfile(false);
    }

    public GLocationService getPlaceList()
    {
        return provider;
    }
    
    /**
     * Requires location settings to be enabled; then either the host is active with at least one
     * request, or forceShare is set.
     */
    public boolean isRunnable(boolean forceShare)
    {
        // Currently running?
        return settings.isEnabled()     &&      // Location is enabled
               (host.isActive() &&
                activeCount > 0                 // Host active with location requested
               ||
                forceShare);                    // Or runnable while forced
    }

    /**
     * The provider runs only when the current profile's mode is 0 or there is no profile; any
     * other mode stops it and invalidates the last location.
     */
    private void updateRunning(boolean forceShare)
    {
        // Mode of the current profile, 0 when there is none
        int priority = (null != currentProfile) ? currentProfile.getMode() : 0;

        // Running?
        boolean runnable = isRunnable(forceShare) &&
                           0 == priority;
        if (runnable)
        {
            // Start GPS if not already started
            startProvider();
        }
        else
        {
            // Stop GPS if not already stopped
            stopProvider(true);
        }
    }

    private void startProvider()
    {
        // Already started?
        if (started)
        {
            // Already started, done
            return;
        }

        // Start tracking location
        started = true;

        // Debug
        DiagLog.log(3, "[LocationManager] Started");

        // Started, now start location
        provider.start();

        // Pass the current location to the geofence manager
        sink.onLocation(lastLocation);
    }

    /**
     * invalidateLast only controls the event 512 notification; the stored location is cleared
     * either way.
     */
    private void stopProvider(boolean invalidateLast)
    {
        // Already stopped?
        if (!started)
        {
            // Already stopped, done
            return;
        }

        // Stop tracking location
        started = false;

        // Debug
        DiagLog.log(3, "[LocationManager] Stopped");

        // Stop the provider and forget the last location
        provider.stop();
        lastLocation = null;
        fromCallback = false;

        // Lost location? Dispatch notification
        if (invalidateLast)
        {
            dispatchEvent(host, 8, 512, null);
        }
    }

    private void resetProfiles()
    {
        // Create an empty profile list
        profiles = new GVector<>();
        profileIndex = -1;
        currentProfile = null;
    }

    /**
     * Enabling fills four slots, indices 0 to 3, matching the values computeProfileMode returns;
     * repeated calls in the same direction do nothing.
     */
    public void setBackgroundEnabled(boolean enabled)
    {
        // Enabling or disabling profiles?
        if (enabled)
        {
            if (0 != profiles.size())
            {
                // Done, already enabled
                return;
            }

            // Create an initial profile set
            for (int i = 0; i < 4; ++i)
            {
                // Create a profile and assign defaults
                profiles.addElement(HalFactory.createProfile(i));
            }

            // Prompt a current profile selection
            selectProfile(true);
        }
        else
        {
            if (0 == profiles.size())
            {
                // Done, already disabled
                return;
            }

            // Clear any existing profiles
            resetProfiles();

            // Apply the now empty profile
            applyProfile();
        }
    }

    public boolean isBackgroundEnabled()
    {
        // Total profiles available
        return (0 != profiles.size());
    }

    public boolean isLocationActive()
    {
        // Provider running
        return started;
    }

    /**
     * The slot comes from getInterval, which in LocationProfile returns its index; slots outside
     * the current list, including any slot when profiles are disabled, are rejected.
     */
    public boolean setRequest(GLocationRequest profile)
    {
        // Slot of the profile
        int slot = profile.getInterval();
        if (slot < 0 ||
            slot >= profiles.size())
        {
            // Invalid slot
            return false;
        }

        // Assign the specified profile to the profile collection
        profiles.setElementAt(profile, slot);

        // Is this the active slot?
        if (slot == profileIndex)
        {
            // Check to see if the current index actually matches
            if (null != currentProfile &&
                currentProfile.equals(profile))
            {
                // Duplicate assignment, nothing to do here
                return true;
            }

            // Assign profile and accept
            currentProfile = profile;
            applyProfile();
        }

        // Profile added to the collection
        return true;
    }

    public GLocationRequest getRequest()
    {
        // Return active profile
        return currentProfile;
    }

    public GLocationRequest getRequestFor(int index)
    {
        // Is there an initialized profile set and a valid index?
        if (index < 0 ||
            index >= profiles.size())
        {
            // Invalid profile index
            return null;
        }

        // Profile assigned at the index
        return profiles.elementAt(index);
    }

    /**
     * Logs, records, resets the location source and dispatches event 256 only when the mode
     * changes or force is set; with no profiles it does nothing.
     */
    private void selectProfile(boolean force)
    {
        // Null profile set?
        if (0 == profiles.size())
        {
            // No profiles assigned, exit
            return;
        }

        // Compute current profile state
        int mode = computeProfileMode();

        // Updated profile?
        if (mode != profileIndex ||
            force)
        {
            // Store new profile index
            DiagLog.log(3, "[LocationManager.updateProfile] New profile: " + Helpers.toString(mode));
            profileIndex = mode;
            currentProfile = profiles.elementAt(profileIndex);
            applyProfile();

            // Profile changed, record the event
            host.getDiagnostics().logPair(
                    Helpers.createString("location"),
                    Helpers.createString("profile"),
                    Helpers.toString(mode));

            // Reset location source
            host.getLocationSource().reportState(null);

            // Dispatch event.
            dispatchEvent(host, 8, 256, currentProfile);
        }
    }

    /**
     * Returns a slot index 0 to 3. At a place, 3 wins if there is an active place, active sharing
     * or low power, otherwise 2; away from a place, 1 if the host is active, else 0.
     */
    private int computeProfileMode()
    {
        // Based on Briroto state, attempt to determine an appropriate profile
        PlaceStore store = host.getPlaceStore();
        if (store.setSyncedFlag(false))
        {
            // At a place, but should we be following or passive at all?
            if (store.isUpdateWindowOpen())
            {
                // Has an active place, always follow
                return 3;
            }

            if (host.isActive() &&
                activeCount > 0)
            {
                // When sharing, always follow
                return 3;
            }

            if (!settings.isActive())
            {
                // Battery state selects the following profile too
                return 3;
            }

            // At a place, no active place, not actively sharing
            return 2;
        }

        // Not at a place, but are we running?
        if (host.isActive())
        {
            // Not at a place, but are actively running
            return 1;
        }

        // Application is not running, and not at a place
        return 0;
    }

    /**
     * Runs updateRunning first so the provider is started or stopped before the new request and
     * accuracy limit take effect.
     */
    private void applyProfile()
    {
        // Update profile state
        updateRunning(host.isSharing());

        // Apply profile to location provider
        provider.setRequest(currentProfile);

        // Assess changes in required accuracy
        updateMaxAccuracy(currentProfile);
    }

    /**
     * Setting fromCallback before filtering switches validation from the age check to the accuracy
     * and speed checks.
     */
    public void onLocationChanged(GLocation location)
    {
        // Currently running via callback
        fromCallback = true;

        // Deliver the location along with whether it is usable
        deliverLocation(location, isLocationUsable(location));
    }

    /**
     * Only a change is handled, so repeated identical states produce neither an event nor a log
     * entry.
     */
    public void onStatusChanged(int state)
    {
        // Status changed for the location provider
        if (null != host &&
            state != permissionState)
        {
            // Cache updated permission state
            permissionState = state;

            // Dispatch event and record in event log
            dispatchEvent(host, 8, 1, null);

            // Record permission change
            String text = null;
            switch (permissionState)
            {
                case 2:
                    text = Helpers.createString("denied");
                    break;

                case 3:
                    text = Helpers.createString("acquired");
                    break;

                case 4:
                    text = Helpers.createString("error");
                    break;

                default:
                    text = Helpers.createString("undetermined");
                    break;
            }
            host.getDiagnostics().logPair(
                    Helpers.createString("location"),
                    Helpers.createString("state"),
                    text);
        }
    }

    public void onGeofenceAdded(GGeofence geofence)
    {
        // Forward events through the location manager object
        if (null != host)
        {
            dispatchEvent(host, 8, 16, geofence);
        }
    }

    public void onGeofenceRemoved(GGeofence geofence)
    {
        // Forward events through the location manager object
        if (null != host)
        {
            dispatchEvent(host, 8, 32, geofence);
        }
    }

    /**
     * Fixes arriving off the main thread are re-posted to it, so storing and forwarding happen on
     * one thread.
     */
    protected void deliverLocation(GLocation location, boolean usable)
    {
        // Host detached?
        if (null == host)
        {
            // Nothing to deliver to
            return;
        }

        // Not on the main thread?
        if (!host.getHandler().isRunning())
        {
            // Forward through the worker thread back through to the location manager
            DiagLog.log(3, "[LocationManager] Worker thread location");
            host.getHandler().post(new LocationTask(Helpers.wrap(this), location, usable));
        }
        else
        {
            // Store or just forward location
            if (usable)
            {
                // Store location as usable
                storeLocation(location);
            }
            else
            {
                // Forward location
                forwardLocation(location);
            }
        }
    }

    private void storeLocation(GLocation location)
    {
        // Log the location
        DiagLog.logLocation(location);

        // Update last location and pass it to the geofence manager
        lastLocation = location;
        sink.onLocation(this.lastLocation);

        // Send update to session
        host.setLocation(location);
    }

    private void forwardLocation(GLocation location)
    {
        // Send the location to the session without replacing the last location
        host.onLocationStateChanged(location);
    }

    private void initAccuracy()
    {
        // Trigger update
        updateMaxAccuracy(null);
    }

    /**
     * Starts at 100 and takes getMaxAge if larger, else getMinDistance if larger. A result of 100
     * or less gives 200; for example, a max age of 150 gives 300.
     */
    private void updateMaxAccuracy(GLocationRequest profile)
    {
        // Store max age or smallest distance
        double accuracy = MIN_MAX_ACCURACY;
        if (null != profile)
        {
            // Pull current values
            double age = profile.getMaxAge();
            if (age > accuracy)
            {
                // Store maximum of the age
                accuracy = age;
            }
            else
            {
                double dist = profile.getMinDistance();
                if (dist > accuracy)
                {
                    // Store maximum of the distance
                    accuracy = dist;
                }
            }
        }

        // Assign max accuracy value
        maxAccuracy = (accuracy <= MIN_MAX_ACCURACY) ?
                (double) DEFAULT_MAX_ACCURACY :
                accuracy * 2;
    }

    /**
     * A disabled filter accepts every fix that has a location; otherwise the object must be a
     * LocationFix or the cast throws.
     */
    private boolean isLocationUsable(GLocation location)
    {
        // Has a valid location?
        if (null == location ||             // No assigned location
            !location.hasLocation())      // no location
        {
            // No location present
            return false;
        }

        // Force all locations to pass the filter if filter is disabled
        if (!filterEnabled)
        {
            // Accept location, filter disabled
            return true;
        }

        // Location passes initial checks, validate further
        return validateLocation((LocationFix)location);
    }

    /**
     * Accepted fixes get their time overwritten with the clock's current time, and a negative or
     * too-high speed is replaced with NaN.
     */
    private boolean validateLocation(LocationFix location)
    {
        long now = clock.getTime();

        // From callback?
        if (fromCallback)
        {
            // Compare against the last location, if any
            if (null != lastLocation)
            {
                // Accuracy of the incoming location
                final double cacc = (int)location.getAccuracy();

                // Distance from the last location
                final double estimate = location.distanceTo(lastLocation);

                // Is the distance within the combined accuracy of both locations?
                boolean withinAccuracy = estimate < (int)lastLocation.getAccuracy() + cacc;

                // A poor-accuracy fix is rejected only when it also lies within the combined
                // accuracy of both fixes.
                if (cacc > maxAccuracy &&
                    withinAccuracy)
                {
                    // Accuracy is too poor to accept
                    DiagLog.log(3, "[LocationManager] Bad location (hacc)");
                    return false;
                }

                // Impossible speed check
                if (estimate * 1000.0 / (now - lastLocation.getTime()) > 357.6319885253906)
                {
                    // Implied speed is too high to accept
                    DiagLog.log(3, "[LocationManager] Bad location (cspeed)");
                    return false;
                }
            }
        }
        else
        {
            // Only rely on age when polling the location
            if (now - location.getTime() > MAX_AGE_MS)
            {
                // Do not report locations older than the maximum age
                DiagLog.log(3, "[LocationManager] Old location");
                return false;
            }
        }

        // Update location timestamp to when we received the location.
        location.setTime(now);

        // Implausible speed?
        float speed = location.getSpeed();
        if (speed < 0.0f ||
            speed > 357.632f)
        {
            // Sanitize speed
            location.setSpeed(Float.NaN);

            // Assigned invalid speed
            DiagLog.log(3, "[LocationManager] Invalid speed");
        }

        return true;
    }

    //-------------------------
    // ListenerListBase
    //-------------------------
    public boolean addListener(Notifier listener)
    {
        return listeners.addListener(listener);
    }

    public boolean removeListener(Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    //-------------------------
    // Notifier
    //-------------------------
    public void dispatchEvent(com.briroto.android.api.Session s, int id, int e, Object extra)
    {
        // Dispatch to listeners
        listeners.dispatchEvent(Helpers.wrap(this), s, id, e, extra);
    }

    //-------------------------
    // Listenable
    //-------------------------
    public boolean hasValue(long id)
    {
        return listeners.hasValue(id);
    }

    public void setValue(long id, Object callback)
    {
        listeners.setValue(id, callback);
    }

    public Object getValue(long id)
    {
        return listeners.getValue(id);
    }

    public void removeValue(long id)
    {
        listeners.removeValue(id);
    }

    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    public void copyValuesFrom(Listenable callback)
    {
        listeners.copyValuesFrom(callback);
    }

    // Host services
    private LocationSource settings;
    private TimeSource clock;

    // Current host
    private AppContext host;
    private SessionListener2 hostListener;

    // State
    private com.briroto.android.core.GLocationService provider;
    private com.briroto.android.core.GGeofenceManager sink;
    private boolean started;
    private boolean fromCallback = false;
    private com.briroto.android.core.GLocation lastLocation;
    private double maxAccuracy;
    private int activeCount = 0;
    private boolean filterEnabled = true;
    private int permissionState = 1;

    // Profiles
    private GVector<GLocationRequest> profiles;
    private int profileIndex;

    // Active profile
    private com.briroto.android.core.GLocationRequest currentProfile;

    // Listener list
    private CommonSink listeners;
}

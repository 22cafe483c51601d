package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Helpers;

/**
 * Location source that polls a flight status endpoint on the given task queue instead of using
 * device sensors; each reply schedules the next poll.
 */
class LocationPoller implements GLocationService {
    /**
     * Constructor.
     */
    public LocationPoller(
        GScheduler  scheduler,
        TaskQueue   queue,
        String      url)
    {
        // Save params
        m_scheduler = scheduler;
        m_queue = queue;
        m_url = url;

        // Init vars
        m_running = false;
        // Status starts at 1; setState only notifies the listener when the value actually changes.
        m_state = 1;
    }

    @Override
    public void start()
    {
        // Make sure we're not started
        if (m_running) {
            return;
        }

        // Create task
        m_running = true;
        // The poll task exists only while running; stop() cancels and drops it, so a late reply
        // must not reschedule it.
        m_pollTask = new PollTask(Helpers.wrap(this));

        // Get location immediately
        requestLocation();
    }

    @Override
    public void stop()
    {
        // Make sure we are started
        if (!m_running) {
            return;
        }

        // Shut things down
        m_running = false;
        if (null != m_pollTask) {
            m_scheduler.cancel(m_pollTask);
            m_pollTask = null;
        }
    }

    /**
     * The poll interval is fixed, so location request settings have no effect here.
     */
    @Override
    public void setRequest(
        GLocationRequest request)
    {
        // Ignored
    }

    @Override
    public GLocation getLastLocation()
    {
        return m_lastLocation;
    }

    @Override
    public boolean isStarted()
    {
        return m_running;
    }

    @Override
    public void addListener(
        GLocationListener listener)
    {
        // Save it, simple enough
        m_listener = listener;
    }

    private void setState(
        int state)
    {
        if (state != m_state) {
            m_state = state;
            if (null != m_listener) {
                m_listener.onStatusChanged(m_state);
            }
        }
    }

    protected void requestLocation() {
        // Each poll queues a new status job with a fresh listener; replies arrive through
        // onLocation or onError.
        m_queue.addTask(new GogoFlightStatusJob(new PollListener(Helpers.wrap(this)), m_url));
    }

    protected void onLocation(
        GLocation   location)
    {
        // If not running, ignore
        if (!m_running) {
            // A reply that lands after stop() must not schedule another poll, so the task
            // reference is dropped here.
            m_pollTask = null;
            return;
        }

        // Update last location
        if (null != m_listener) {
            // Bearing needs two fixes, so the first fix after start carries none; later fixes get
            // the bearing from the previous point to this one.
            if (null != m_lastLocation) {
                // Set the bearing
                setState(3);
                // This cast assumes every location delivered here is a LocationFix.
                float bearing = (float)TrackPoint.bearingTo(
                    m_lastLocation.getLatitude(),
                    m_lastLocation.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude()
                );
                ((LocationFix)location).setBearing(bearing);
            }
            // Without a listener the fix is not stored, so getLastLocation stays at its old value.
            m_lastLocation = location;
    
            // Let listener know that we updated
            m_listener.onLocationChanged(m_lastLocation);
        }

        // Make sure to schedule the next poll
        scheduleNext();
    }

    protected void onError() {
        // If not running, ignore
        if (!m_running) {
            // As in onLocation, a late failure after stop() ends polling instead of rescheduling.
            m_pollTask = null;
            return;
        }

        // Let listener know the error
        setState(4);

        // Make sure to schedule the next poll
        scheduleNext();
    }

    protected void scheduleNext() {
        // Schedule the next location poll; a reply from before a restart replaces the poll
        // already scheduled instead of adding a second one.
        m_scheduler.cancel(m_pollTask);
        m_scheduler.postDelayed(m_pollTask, FLIGHT_POLL_RATE);
    }

    /**
     * 100 * 100 = 10000 ms, so polls run every ten seconds.
     */
    private static final int FLIGHT_POLL_RATE               = 100 * 100;

    private GScheduler  m_scheduler;
    private TaskQueue   m_queue;
    private boolean     m_running;
    private String      m_url;
    private GLocationListener m_listener;
    private GLocation   m_lastLocation;
    private int         m_state;
    private Runnable    m_pollTask;
}

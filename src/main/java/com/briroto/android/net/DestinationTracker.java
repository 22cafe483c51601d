package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Route;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Requests routes from the current location to one destination. It repeats every 60 s while
 * started and updates all of its tickets.
 */
class DestinationTracker implements LocationTracker
{
    public DestinationTracker(GLatLng destination)
    {
        // Copy destination value
        m_destination = destination;
        m_tickets = new Hashtable<TicketInternal, Long>();
        m_requesting = false;
        m_lastTime = 0;
    }

    public void start(AppContext session)
    {
        if (null != m_session)
        {
            return;
        }

        m_session = session;
    }

    public void stop()
    {
        if (null == m_session)
        {
            return;
        }

        // Cancel any pending timer / location acquisition
        cancelTimeout();
        stopLocationListener();

        // Reset; a result still in flight is dropped, so a later start may request again
        m_requesting = false;
        m_session = null;
    }

    public GLatLng getLocation()
    {
        return m_destination;
    }

    public void addTicket(TicketInternal ticket)
    {
        // Add new ticket to collection and refresh immediately
        m_tickets.put(ticket, 0L);
        // A new ticket forces a fresh route even when the user has barely moved.
        requestRoute(true);
    }

    public void removeTicket(TicketInternal ticket)
    {
        // Stop tracking for this ticket
        m_tickets.remove(ticket);
        // With no tickets left, the refresh cycle stops. The owner decides whether to stop the
        // tracker.
        if (0 == m_tickets.size())
        {
            cancelTimeout();
        }
    }

    public boolean isTracking()
    {
        return (m_tickets.size() > 0);
    }

    public void startTracking()
    {
        requestRoute(true);
    }

    public void onRouteResult(long timestamp, long duration, Route route)
    {
        // Make sure we're still runnning
        if (null == m_session)
        {
            return;
        }

        // No longer requesting
        m_requesting = false;

        // Check for no route to destination
        if ((0 != timestamp) && (0 != duration))
        {
            // Remember last valid duration
            m_lastTime = duration;

            // Update remaining ticket data
            Enumeration<TicketInternal> tickets = m_tickets.keys();
            while (tickets.hasMoreElements())
            {
                TicketInternal ticket = tickets.nextElement();
                if (ticket.isActive())
                {
                    ticket.initialize(1, timestamp, duration,
                                      1, (ticket.isVisible()) ? route : null);
                }
            }
        }

        // Schedule another update
        scheduleTimeout();
    }

    private void scheduleTimeout()
    {
        cancelTimeout();

        // Schedule another request
        m_timeoutTask = new DirectionsTimer(Helpers.wrapThis(this));
        // Each result schedules the next poll, so there is one pending timeout at a time.
        m_session.getHandler().postDelayed(m_timeoutTask, 60000L);
    }

    private void cancelTimeout()
    {
        if (null != m_timeoutTask)
        {
            m_session.getHandler().cancel(m_timeoutTask);
            m_timeoutTask = null;
        }
    }

    private void startLocationListener()
    {
        // Already started
        if (null != m_locationListener)
        {
            return;
        }

        // Start location listener
        m_locationListener = new LocationListener2(Helpers.wrapThis(this));
        m_session.addListener(m_locationListener);
    }

    private void stopLocationListener()
    {
        if (null == m_locationListener)
        {
            return;
        }

        // Remove as user location listener and reset
        m_session.removeListener(m_locationListener);
        m_locationListener = null;
    }

    private void requestRoute(boolean force)
    {
        // Stop if no longer running
        if (null == m_session)
        {
            return;
        }

        // Only allow a single request at a time
        if (m_requesting)
        {
            return;
        }

        // Cancel pending timeout
        cancelTimeout();

        // Check if location available
        GLocation location = m_session.getLocationManager().getLocation();
        if (null == location)
        {
            // With no location yet, the route is requested when LocationListener2 reports one.
            startLocationListener();
            return;
        }

        // Check if valid previous route
        if (!force)
        {
            if (null != m_lastLocation)
            {
                // Check if the current location is "near" the previous route position
                final int NEAR_CUTOFF_IN_METERS = 150;
                float distance = location.distanceTo(m_lastLocation);
                // On timed refreshes, staying within 150 m of the last request reuses the last
                // duration with the current time and no route.
                if (distance < NEAR_CUTOFF_IN_METERS)
                {
                    onRouteResult(m_session.getTime(), m_lastTime, null);
                    return;
                }
            }
        }

        // We are now "requesting"
        m_requesting = true;

        // Set last location for the next request
        m_lastLocation = location;

        // Request a new route now
        m_session.getTaskQueue().addTask(new DirectionsRequest(m_session.getTime(), location, m_destination, m_session.getDirectionsController().getMode(), Helpers.wrapThis(this)));
    }

    final void onLocationAcquired()
    {
        // Stop location listener
        stopLocationListener();

        // Update now that we have a location
        requestRoute(true);
    }

    final void onTimeout()
    {
        // Timer fired, clear task value
        m_timeoutTask = null;

        // Update all directions
        requestRoute(false);
    }

    private AppContext m_session;
    private GLatLng m_destination;
    private Hashtable<TicketInternal, Long> m_tickets;
    private long m_lastTime;
    private GLocation m_lastLocation;
    private Notifier m_locationListener;
    private Runnable m_timeoutTask;
    private boolean m_requesting;
}

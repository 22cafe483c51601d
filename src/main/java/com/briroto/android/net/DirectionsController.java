package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Scheduler;
import com.briroto.android.hal.SizeListener;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps one DestinationTracker per nearby destination, shared by the active tickets heading there.
 * It runs a timer only while the user is moving.
 */
class DirectionsController implements SessionTracker, Notifier, SizeListener
{
    public DirectionsController()
    {
        m_trackers = null;
        m_moving = false;
        m_scheduled = false;
        m_timer = null;
        m_enabled = false;
    }

    public void setVisible(boolean active)
    {
        // Check if invalid or duplicate
        if (!m_enabled ||
            (null == m_timer) ||
            (active == m_moving) ||
            (null == m_session))
        {
            return;
        }

        // Update moving flag
        m_moving = active;

        // Clear mode on stop
        if (!m_moving)
        {
            // Stopping forgets both the chosen and the auto-detected mode.
            m_travelMode = 0;
            m_pendingMode = 0;
        }

        // Update timer state
        updateTimer();
    }
    public boolean isVisible()
    {
        return m_moving;
    }
    public int getLevel()
    {
        return m_pendingMode;
    }
    public void setMode(int mode)
    {
        // Ignore if disabled or already moving
        if (!m_enabled || m_moving)
        {
            return;
        }

        // Make sure mode is valid
        switch (mode)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                applyMode(mode);
                break;

            default:
                break;
        }
    }
    /**
     * Broadcasts the new mode and restarts every tracker so routes are requested again with it.
     */
    private void applyMode(int mode)
    {
        // Check if invalid or duplicate
        if ((mode == m_travelMode) || (null == m_session))
        {
            return;
        }

        // Update mode and send to everyone
        m_travelMode = mode;
        sendTravelMode();

        // Reschedule tracking
        refreshTrackers();
    }
    public int getMode()
    {
        return m_travelMode;
    }

    //----------------------------------------------------------------
    // SessionTracker Interface
    //----------------------------------------------------------------

    public void start(AppContext session)
    {
        // Make sure enabled for this user
        m_session = session;
        m_tickets = m_session.getHistoryManager();
        // Directions only run when the level is 2. Otherwise every other entry point returns
        // early.
        m_enabled = (2 == m_session.getFlags());
        if (m_enabled)
        {
            // Initialize
            m_trackers = new Hashtable<TicketInternal,LocationTracker>();

            // Add as listener for ticket updates / expirations
            m_session.addListener(asListener());

            // Use default timer
            m_timer = HalFactory.createScheduler(m_session.getContext().getContext());
            // Without a scheduler, m_timer stays null, so setVisible and shouldRun do nothing.
            if (!m_timer.isAvailable())
            {
                m_timer = null;
            }
        }
    }

    public void stop()
    {
        // Remove as listener
        if (null != m_timer)
        {
            m_session.removeListener(asListener());
            m_timer = null;
        }

        // Stop all of the trackers
        if (m_enabled)
        {
            TicketInternal ticket;
            LocationTracker tracker;
            Enumeration<TicketInternal> enumeration = m_trackers.keys();
            while (enumeration.hasMoreElements())
            {
                ticket = enumeration.nextElement();
                tracker = m_trackers.get(ticket);
                tracker.removeTicket(ticket);
                tracker.stop();
            }

            // Clear the list
            m_trackers.clear();
        }

        // Cleanup
        m_tickets = null;
        m_session = null;
    }

    public void setActive(boolean active)
    {
        // Reschedule everything when going active
        if (m_enabled && active)
        {
            refreshTrackers();
        }
    }

    //----------------------------------------------------------------
    // SizeListener Interface
    //----------------------------------------------------------------

    public void onSizeChanged(int tags, int amount)
    {
        // Ignore this value
        if (5 == tags)
        {
            return;
        }

        // Handle automatic mode changes
        m_pendingMode = tags;
        // Auto-detected tags only switch to car, bicycle or walking. Other tags keep the current
        // mode.
        applyMode(resolveMode(m_pendingMode));
    }
    private int resolveMode(int pending)
    {
        switch (pending)
        {
            // Automatically select car
            case 1:
                return 1;

            // Automatically select bicycle
            case 2:
                return 2;

            // Automatically select walking
            case 3:
                return 3;

            // Keep current mode otherwise
            case 0:
            case 4:
            case 5:
            default:
                return m_travelMode;
        }
    }

    //----------------------------------------------------------------
    // Notifier Interface
    //----------------------------------------------------------------

    public void dispatchEvent(Session session, int eventCategory, int eventType, Object object)
    {
        if (1 == eventCategory)
        {
            // On this session event the ticket manager becomes ready to listen to.
            if (0 != (eventType & 0x80))
            {
                // Update timer state
                updateTimer();

                // Listen to the ticket manager
                m_tickets.addListener(asListener());
            }

            else if (0 != (eventType & 0x20000))
            {
                Ticket ticket = (Ticket)object;
                int state = ticket.getState();

                // Only tickets in one of the states 0x12 are followed.
                if (0 != (state & 0x12))
                {
                    // Refresh the tracker for this one
                    refreshTicket(object);

                    // Add as a listener
                    ticket.addListener(asListener());
                }
            }

            else if (0 != (eventType & 0x40000))
            {
                // Refresh the tracker for this one
                refreshTicket(object);

                // Remove as a listener
                ((Ticket)object).removeListener(asListener());
            }
        }

        // Check for changes in relevant ticket properties
        if (4 == eventCategory)
        {
            if (0 != (eventType & 0x40))
            {
                // Refresh the tracker for this one
                refreshTicket(object);
            }

            if (0 != (eventType & 0x1000000))
            {
                // Refresh the tracker for this one
                refreshTicket(object);
            }

            // Bit 2 ends interest in the ticket, so the tracker is refreshed and the listener is
            // removed.
            if (0 != (eventType & 2))
            {
                // Refresh the tracker for this one
                refreshTicket(object);

                // Remove as a listener
                ((Ticket)object).removeListener(asListener());
            }
        }
    }
    private void refreshTicket(Object object)
    {
        // Update tracker for this ticket
        updateTracker((TicketInternal)object);

        // Update timer state
        updateTimer();
    }

    //----------------------------------------------------------------
    // Internals
    //----------------------------------------------------------------

    private void sendTravelMode()
    {
        // Create travel mode event
        TravelMode event = new TravelMode(m_travelMode, null);

        // Send mode to each active ticket
        GArray tickets = m_tickets.getTickets();
        int ndx, length = tickets.length();
        for (ndx = 0; ndx < length; ++ndx)
        {
            TicketInternal ticket = (TicketInternal)tickets.at(ndx);
            if (ticket.isActive())
            {
                ticket.removeMember(event);
            }
        }
    }

    private void refreshTrackers()
    {
        // Reset all of the trackers in the list
        LocationTracker tracker;
        Enumeration<TicketInternal> enumeration = m_trackers.keys();
        while (enumeration.hasMoreElements())
        {
            tracker = m_trackers.get(enumeration.nextElement());
            tracker.startTracking();
        }
    }

    private void updateTracker(TicketInternal ticket)
    {
        // Check if need to add
        if (shouldTrack(ticket))
        {
            LocationTracker tracker = findTracker(ticket);
            if (null != tracker)
            {
                // Route destination changed so need a new tracker
                if (!isNear(ticket.getDestination(), tracker.getLocation()))
                {
                    removeTracker(ticket, tracker);
                    addTracker(ticket);
                }
            }
            else
            {
                // No tracker in our collection
                addTracker(ticket);
            }
        }

        // Tracking no longer required
        else
        {
            LocationTracker tracker = findTracker(ticket);
            if (null != tracker)
            {
                // Remove ticket from tracker
                removeTracker(ticket, tracker);
            }
        }
    }

    private void addTracker(TicketInternal ticket)
    {
        // Check to see if already tracking the destination
        LocationTracker tracker = findNearbyTracker(ticket);
        if (null == tracker)
        {
            // Create a new tracker
            tracker = new DestinationTracker(ticket.getDestination());
            tracker.start(m_session);
        }

        // Add ticket to tracker
        tracker.addTicket(ticket);

        // Associate the ticket with the tracker
        m_trackers.put(ticket, tracker);
    }

    private void removeTracker(TicketInternal ticket, LocationTracker tracker)
    {
        // Remove ticket from tracker
        tracker.removeTicket(ticket);

        // Stop tracker when empty
        m_trackers.remove(ticket);
        if (!tracker.isTracking())
        {
            tracker.stop();
        }
    }

    private boolean shouldTrack(TicketInternal ticket)
    {
        // Only target active tickets
        return
            ticket.isActive() &&

            // Make sure there is a destination
            (null != ticket.getDestination()) &&

            (null != ticket.getBriroto());
    }

    private LocationTracker findTracker(TicketInternal ticket)
    {
        return m_trackers.get(ticket);
    }

    private LocationTracker findNearbyTracker(TicketInternal ticket)
    {
        LocationTracker tracker;
        Enumeration<TicketInternal> enumeration = m_trackers.keys();
        while (enumeration.hasMoreElements())
        {
            tracker = m_trackers.get(enumeration.nextElement());
            if (isNear(ticket.getDestination(), tracker.getLocation()))
            {
                return tracker;
            }
        }

        // Not found
        return null;
    }

    private boolean isNear(GLatLng a, GLatLng b)
    {
        int distance = (int)TrackPoint.distanceMeters(a.getLatitude(), a.getLongitude(),
                                                      b.getLatitude(), b.getLongitude());
        // The threshold is 150 m. The distance is truncated to whole meters first.
        return (distance < 150);
    }

    private void updateTimer()
    {
        if (shouldRun())
        {
            startTimer();
        }
        else
        {
            stopTimer();
        }
    }

    private boolean shouldRun()
    {
        // Only active when user is moving and there are trackers remaining
        return (m_moving && (null != m_timer) && (m_trackers.size() > 0));
    }

    private void startTimer()
    {
        if (m_scheduled)
        {
            return;
        }

        // Schedule directions timer
        m_timer.registerListenerTimed(asTimerListener(), 30000L);
        m_scheduled = true;
    }

    private void stopTimer()
    {
        if (!m_scheduled)
        {
            return;
        }

        // Stop directions timer and reset mode
        m_timer.unregisterListener(asTimerListener());
        m_pendingMode = 0;
        m_travelMode = 0;
        m_scheduled = false;
    }

    private Notifier asListener()
    {
        return Helpers.wrapThis(this);
    }

    private SizeListener asTimerListener()
    {
        return Helpers.wrapThis(this);
    }

    private boolean m_enabled;
    private boolean m_moving;
    private boolean m_scheduled;

    private AppContext m_session;
    private TicketManager m_tickets;
    private Scheduler m_timer;
    private Hashtable<TicketInternal,LocationTracker> m_trackers;
    private int m_pendingMode;
    private int m_travelMode;
}

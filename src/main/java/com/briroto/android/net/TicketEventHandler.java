package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.TicketManager;
import com.briroto.android.api.UserSettings;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GGeofence;
import com.briroto.android.hal.Helpers;

/**
 * Turns trackable tickets into arrival geofences around their destinations and handles arrival
 * events.
 */
class TicketEventHandler implements Notifier
{
    public TicketEventHandler(AppContext context)
    {
        m_context = context;
        m_ticketManager = context.getHistoryManager();
        m_store = context.getConfig();
        m_geofenceManager = context.getTicketListener();
    }

    //----------------------------------------------------------------------------------------
    // INTERNAL METHODS
    //----------------------------------------------------------------------------------------

    /**
     * Handles a started event.
     *
     * @param ticket  Ticket that was started.
     */
    public void onTicketStarted(TicketInternal ticket)
    {
        // Attach ourselves to the ticket to listen for events.
        ticket.addListener(Helpers.wrapThis(this));

        // Try to activate this ticket.
        tryActivate(ticket);
    }

    /**
     * Handles a stopped event.
     *
     * @param ticket  Ticket that was stopped.
     */
    public void onTicketStopped(TicketInternal ticket)
    {
        // Turn off the tracking for this ticket.
        deactivate(ticket);

        // Detach ourselves from this ticket.
        ticket.removeListener(Helpers.wrapThis(this));
    }

    //----------------------------------------------------------------------------------------
    // NOTIFIER IMPLEMENTATION
    //----------------------------------------------------------------------------------------

    public void dispatchEvent(Session session, int type, int info, Object obj)
    {
        // Switch on type.
        switch (type)
        {
            // Ticket changed.
            case 4:
                {
                    // Bit 1 may only activate; bit 0x40 also clears an existing fence when
                    // activation is no longer allowed.
                    if (0 != (info & 1))
                    {
                        tryActivate((TicketInternal)obj);
                    }

                    if (0 != (info & 0x40))
                    {
                        activateOrClear((TicketInternal)obj);
                    }

                    // Activate or deactivate depending on the ticket's state.
                    if (0 != (info & 0x1000000))
                    {
                        TicketInternal ti = (TicketInternal)obj;
                        if (ti.isOn())
                        {
                            tryActivate(ti);
                        }
                        else
                        {
                            deactivate(ti);
                        }
                    }

                    if (0 != (info & 2))
                    {
                        // The stop is handled last, so the removal done here wins over any
                        // activation done earlier in this same event.
                        onTicketStopped((TicketInternal)obj);
                    }
                }
                break;

            // A geofence event occurred.
            case 8:
                {
                    // If this was an arrival event then process it.
                    if (0 != (info & 0x10))
                    {
                        onArrived((GGeofence)obj);
                    }
                }
                break;

            case 11:
                {
                    // A settings change re-checks every ticket, because the sharing mode affects
                    // all of them.
                    if (0 != (info & 1))
                    {
                        // Ensure we are active or deactivated for geofencing.
                        GArray tickets = m_ticketManager.getTickets();
                        int len = tickets.length();
                        for (int ii = 0; ii < len; ++ii)
                        {
                            activateOrClear((TicketInternal)tickets.at(ii));
                        }
                    }
                }
                break;
        }
    }

    //----------------------------------------------------------------------------------------
    // PRIVATE METHODS
    //----------------------------------------------------------------------------------------

    /**
     * Returns if tracking is enabled for the provided ticket.
     */
    private boolean isTrackingEnabled(TicketInternal ticket)
    {
        // Defer to sharing mode.
        return (0 != m_store.getExpireOnArrival());
    }

    /**
     * Returns the sharing mode for the provided ticket.
     */
    private int getSharingMode(TicketInternal ticket)
    {
        // Defer to sharing mode.
        return m_store.getExpireOnArrival();
    }

    private void activateOrClear(TicketInternal ticket)
    {
        if (!tryActivate(ticket))
        {
            deactivate(ticket);
        }
    }

    private boolean tryActivate(TicketInternal ticket)
    {
        // Try to active. If valid then turn on tracking.
        if (ticket.isActive() && !Helpers.isEmpty(ticket.getId()) &&
            (null != ticket.getDestination()) && isTrackingEnabled(ticket))
        {
            // Mark the ticket as activated.
            activate(ticket);
            return true;
        }
        return false;
    }

    private void activate(TicketInternal ticket)
    {
        // Clear any previous geofence.
        deactivate(ticket);

        // Get the ticket details.
        GPlace destination = ticket.getDestination();
        String ticketId = ticket.getId();

        // Turn on geofence tracking for this ticket's destination.
        Geofence geofence = new Geofence(
            destination.getLatitude(),
            destination.getLongitude(),
            60.0,
            3.0,
            ticketId);
        m_geofenceManager.addGeofence(geofence);
        ticket.setRegion(geofence);
    }

    private void deactivate(TicketInternal ticket)
    {
        // Get the geofence value.
        GGeofence geofence = ticket.getRegionValue();
        if (null != geofence)
        {
            // Remove the geofence.
            m_geofenceManager.removeGeofence(geofence);
            ticket.setRegion(null);
        }
    }

    private void onArrived(GGeofence geofence)
    {
        // First let's grab the ID of the ticket
        String ticketId = geofence.getId();
        // Look up the ticket by ID
        TicketInternal ticket = (TicketInternal)m_ticketManager.getTicketById(ticketId);
        // If we did not find the ticket, just return.
        if (null == ticket)
        {
            return;
        }

        //send telemetry
        m_context
            .getDiagnostics()
            .logTicketPair(ticket, Helpers.staticString("ticket"), Helpers.staticString("state"), Helpers.staticString("arrived"));

        // Clear out this geofence.
        m_geofenceManager.removeGeofence(geofence);
        ticket.setRegion(null);

        // Depending on the sharing mode, we may want to stop the ticket.
        if (2 == getSharingMode(ticket))
        {
            ticket.modify(0, (String)null, (GPlace)null);
        }

        // Fire an event on the ticket and another one on the context.
        ticket.dispatchEvent(m_context, 4, 2097152, ticket);

        m_context.dispatchEvent(m_context, 1, 2097152, ticket);
    }

    //----------------------------------------------------------------------------------------
    // PRIVATE MEMBERS
    //----------------------------------------------------------------------------------------

    private AppContext m_context;
    private TicketManager m_ticketManager;
    private UserSettings m_store;
    private TicketListener m_geofenceManager;
}

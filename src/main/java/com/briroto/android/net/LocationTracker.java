package com.briroto.android.net;

import com.briroto.android.core.GLatLng;

/**
 * LocationTracker tracks the user's location for tickets.
 */
interface LocationTracker extends RouteListener
{
    /**
     * The context is supplied after construction and before tracking starts.
     */
    public void start(AppContext context);
    public void stop();
    
    public GLatLng getLocation();
    
    /**
     * Tickets added here are tracked until removed.
     */
    public void addTicket(TicketInternal ticket);
    public void removeTicket(TicketInternal ticket);
    
    public boolean isTracking();
    public void startTracking();
}

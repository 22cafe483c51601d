package com.briroto.android.net;

import com.briroto.android.api.CoreSession;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationService;

/**
 * TicketListener class
 */
public interface TicketListener extends CoreSession, GGeofenceListener, GLocationListener
{
    public void start(AppContext context);
    public void stop();
    public void setActive(boolean active);
    public void refresh();
    /**
     * Geofences are added and removed one region at a time.
     */
    public void addGeofence(GGeofence region);
    public void removeGeofence(GGeofence region);
    /**
     * Passes on the sharing state; sharing forces location on.
     */
    public void setLocationEnabled(boolean allow);
    public GLocationService getPlaceList();
}

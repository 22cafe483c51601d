package com.briroto.android.net;

import com.briroto.android.api.GeofenceManager;
import com.briroto.android.core.Geofence;
import com.briroto.android.core.GeofenceListener;
import com.briroto.android.core.LocationListener;
import com.briroto.android.core.PlaceList;

/**
 * TicketListener class
 */
public interface TicketListener extends GeofenceManager, GeofenceListener, LocationListener
{
    public void setContext(AppContext context);
    public void stop();
    public void setActive(boolean active);
    public void refresh();
    /**
     * Geofences are added and removed one region at a time.
     */
    public void addGeofence(Geofence region);
    public void removeGeofence(Geofence region);
    /**
     * Turns geofence monitoring on or off.
     */
    public void setMonitoring(boolean allow);
    public PlaceList getPlaceList();
}

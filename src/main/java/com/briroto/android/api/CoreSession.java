package com.briroto.android.api;

import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;

/**
 * CoreSession gives access to the location service, geofences and location requests.
 */
public interface CoreSession extends Listenable
{
    /**
     * The current location.
     *
     * @return current location
     */
    public GLocation getLocation();

    /**
     * Gets the state of location sharing in this instance.
     *
     * @return location sharing state
     */
    public int getLocationState();

    /**
     * Enables location sharing for this instance.
     *
     * @param enable specify true to enable or false to disable
     *
     * @return new state
     */
    public int enableLocation(boolean enable);

    /**
     * Assigns our location service.
     *
     * @param locationService Location service.
     */
    public void setLocationService(GLocationService locationService);

    /**
     * Assigns our geofence manager.
     *
     * @param geofenceManager Geofence manager.
     */
    public void setGeofenceManager(GGeofenceManager geofenceManager);

    /**
     * Get the number of associated geofences.
     *
     * @return the number of geofences
     */
    public int getGeofenceCount();

    /**
     * Overrides the location "active" state: sharing forces location on.
     *
     * @param isActive true if should be active
     */
    public void setLocationEnabled(boolean isActive);

    /**
     * Returns our current location service active state
     * @return isLocationActive
     */
    public boolean isLocationActive();

    /**
     * Update the location request.
     *
     * @param request Location request params.
     *
     * @return true if the location request gets modified.
     */
    public boolean setRequest(GLocationRequest request);

    /**
     * Returns the current location request, if any.
     *
     * @return Location request, or null if there isn't one.
     */
    public GLocationRequest getRequest();

    /**
     * Returns a location request appropriate for the given activity index.
     *
     * @param index Activity index.
     *
     * @return Location request.
     */
    public GLocationRequest getRequestFor(int index);

    /**
     * Enables location sharing while the application is in the background.
     *
     * @param enable specify true to enable or false to disable
     */
    public void setBackgroundEnabled(boolean enable);

    /**
     * Returns whether or not location sharing is currently enabled while the app is in the background.
     *
     * @return true if enabled, false otherwise
     */
    public boolean isBackgroundEnabled();

    /**
     * Reports that the region with the given id was entered (1) or exited (2).
     *
     * @param regionId id of the geofence
     * @param transition 1 for enter, 2 for exit
     */
    public void onRegionTransition(String regionId, int transition);
}

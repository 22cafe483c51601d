package com.briroto.android.core;

/**
 * This class provides device location.
 */
public interface GLocationService extends GCommon
{
    /**
     * Add a listener to the service.
     */
    public void addListener(final GLocationListener clientListener);

    /**
     * Manually start the service.
     */
    public void start();

    /**
     * Stops the location service.
     */
    public void stop();

    /**
     * Retrieves the started state of the service.
     * @return  boolean indicating started state of the service.
     */
    public boolean isStarted();

    /**
     * Retrieve the last known location.
     */
    public GLocation getLastLocation();

    /**
     * Set the request parameters of this service.
     */
    public void setRequest(final GLocationRequest cRequest);
}

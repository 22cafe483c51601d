package com.briroto.android.core;

/**
 * Requests compare by data through isEqual, so two separately built requests with the same
 * settings can match.
 */
public interface GLocationRequest extends GComparable
{
    /**
     * Interval at which location updates should be sent.
     * @return  Interval in milliseconds.
     */
    public int getInterval();

    /**
     * Forced provider mode.
     * @return  Forced mode.
     */
    public int getMode();

    /**
     * Forced location source.
     * @return  Location source.
     */
    public int getSource();

    /**
     * Minimum distance between sent points.
     * @return  Minimum distance in meters.
     */
    public double getMinDistance();

    /**
     * Maximum age of a location that is acceptable.
     * @return  Maximum age of location in milliseconds.
     */
    public double getMaxAge();

    /**
     * Timeout interval for waiting for device location.
     * @return  Timeout interval in milliseconds.
     */
    public int getTimeout();

    /**
     * Priority for this request.
     * @return  Interval priority.
     */
    public int getPriority();

    /**
     * Flags for enabling special modes.
     * @return  bits for enabling special modes.
     */
    public int getFlags();

    /**
     * Active state of this object.
     * @return  Active state of this object.
     */
    public boolean isActive();
}

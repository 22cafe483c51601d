package com.briroto.android.api;

import com.briroto.android.core.GValue;

/**
 * The user's settings.
 *
 */
public interface UserSettings extends Listenable
{
    /**
     * Sets the minutes after arrival at which a ticket expires.
     *
     * @param units units of measure
     */
    public void setExpireOnArrival(int units);

    /**
     * Gets the minutes after arrival at which a ticket expires.
     *
     * @return units of measure
     */
    public int getExpireOnArrival();

    /**
     * Enables or disables sharing the location.
     *
     * @param autoStart request autoStart
     */
    public void setSharingLocation(boolean autoStart);

    /**
     * Indicates whether the location is shared.
     *
     * @return true to autoStart session
     */
    public boolean isSharingLocation();

    /**
     * Enables sharing speed data.
     *
     * @param enable Flag which indicates whether or not speed should be shared.
     */
    public void allowSpeedSharing(boolean enable);

    /**
     * Indicates whether we are sharing speed.
     *
     * @return true if sharing speed, false otherwise
     */
    public boolean isSharingSpeed();

    /**
     * Sets whether directions may wait automatically.
     *
     * @param notifications
     */
    public void setGrantAutoWait(boolean notifications);

    /**
     * Gets whether directions may wait automatically.
     *
     * @return true if notifications should be displayed, otherwise false
     */
    public boolean isGrantAutoWait();

    /**
     * Sets whether a ticket ends on arrival.
     *
     * @param locked
     */
    public void setTicketTerminateEnabled(boolean locked);

    /**
     * Gets whether a ticket ends on arrival.
     *
     * @return true if setting is locked, otherwise false
     */
    public boolean isTicketTerminateEnabled();

    /**
     * Default ticket length in milliseconds.
     *
     * @return last sync time
     */
    public long getDefaultTicketLength();

    /**
     * The expiry period in milliseconds.
     *
     * @return last update time
     */
    public long getExpiryPeriod();

    /**
     * The time when the account was created.
     *
     * @return created time
     */
    public long getAccountCreated();

    /**
     * The maximum ticket length from the server configuration.
     *
     * @return sync period
     */
    public int getMaxTicketLength();

    /**
     * The post rate period from the server configuration.
     *
     * @return maximum retries
     */
    public int getPostRatePeriod();

    /**
     * The maximum name length from the server configuration.
     *
     * @return timeout period
     */
    public int getMaxNameLength();

    /**
     * Gets the device identifier for this user settings.
     *
     * @return device id
     */
    public String getDeviceId();

    /**
     * Gets the stored settings values.
     *
     * @return value of user settings
     */
    public GValue getStore();

    /**
     * Saves the user settings.
     */
    public void save();

    /**
     * Sets whether or not we should perform debug logging.
     *
     * @param  enable  Value indicating whether or not to perform debug logging.
     */
    public void setDebug(boolean enable);

    /**
     * Returns whether or not we should be performing debug logging.
     *
     * @return  true if we should be performing debug logging.
     */
    public boolean isDebug();
}

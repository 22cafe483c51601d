package com.briroto.android.api;

import com.briroto.android.core.GValue;

/**
 * The user's settings.
 *
 */
public interface UserSettings extends Listenable
{
    /**
     * Sets the units of measure.
     *
     * @param units units of measure
     */
    public void setUnits(int units);

    /**
     * Gets the units of measure.
     *
     * @return units of measure
     */
    public int getUnits();

    /**
     * Sets autoStart handling boolean for session.
     *
     * @param autoStart request autoStart
     */
    public void setAutoStart(boolean autoStart);

    /**
     * Indicates whether session should auto start.
     *
     * @return true to autoStart session
     */
    public boolean isAutoStart();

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
     * Sets whether to display notifications or not
     *
     * @param notifications
     */
    public void setNotifications(boolean notifications);

    /**
     * Gets whether or not notifications should be displayed
     *
     * @return true if notifications should be displayed, otherwise false
     */
    public boolean isNotifications();

    /**
     * Sets whether setting cannot be changed or not
     *
     * @param locked
     */
    public void setLocked(boolean locked);

    /**
     * Gets whether this setting is locked
     *
     * @return true if setting is locked, otherwise false
     */
    public boolean isLocked();

    /**
     * Time when the last sync occurred.
     *
     * @return last sync time
     */
    public long getLastSync();

    /**
     * The time when the settings were last updated.
     *
     * @return last update time
     */
    public long getLastUpdate();

    /**
     * The time when the account was created.
     *
     * @return created time
     */
    public long getCreatedTime();

    /**
     * The period between syncs.
     *
     * @return sync period
     */
    public int getSyncInterval();

    /**
     * Number of times we should retry sending a request.
     *
     * @return maximum retries
     */
    public int getMaxRetries();

    /**
     * Time to wait for a response when sending a request.
     *
     * @return timeout period
     */
    public int getTimeout();

    /**
     * Gets the device identifier for this user settings.
     *
     * @return device id
     */
    public String getDeviceId();

    /**
     * Gets additional values associated with the user settings.
     *
     * @return value of user settings
     */
    public GValue getExtras();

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

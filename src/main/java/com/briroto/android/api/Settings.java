package com.briroto.android.api;

/**
 * Battery settings of the session: thresholds, battery mode and location enable.
 *
 */
public interface Settings extends Listenable
{
    /**
     * Set the low and high battery thresholds.
     *
     * @param min Minimum value.
     * @param max Maximum value.
     * @return true range has been set.
     */
    public boolean setThresholds(int min, int max);

    /**
     * Determine whether the battery is in normal mode.
     *
     * @return true if visible, otherwise false
     */
    public boolean isNormal();

    /**
     * Check if the monitor is active (normal mode, or low mode voided by the timeout).
     *
     * @return true if silent, otherwise false
     */
    public boolean isActive();

    /**
     * Check if low mode has been voided by the timeout.
     *
     * @return true if muted, otherwise false
     */
    public boolean isExpired();

    /**
     * Voids low mode when its timeout elapses.
     */
    public void onTimeout();

    /**
     * Check if location is enabled.
     *
     * @return true if dirty, otherwise false
     */
    public boolean isEnabled();

    /**
     * Enables or disables location; isEnabled reads it back.
     */
    public void setEnabled(boolean shared);
}

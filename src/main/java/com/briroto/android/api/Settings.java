package com.briroto.android.api;

/**
 * Settings of an object.
 *
 */
public interface Settings extends Listenable
{
    /**
     * Set the range.
     *
     * @param min Minimum value.
     * @param max Maximum value.
     * @return true range has been set.
     */
    public boolean setRange(int min, int max);

    /**
     * Determine whether the object is visible or not.
     *
     * @return true if visible, otherwise false
     */
    public boolean isVisible();

    /**
     * Check if silent.
     *
     * @return true if silent, otherwise false
     */
    public boolean isSilent();

    /**
     * Check if muted
     *
     * @return true if muted, otherwise false
     */
    public boolean isMuted();

    /**
     * Reset the settings.
     */
    public void reset();

    /**
     * Check if this object is "dirty".
     *
     * @return true if dirty, otherwise false
     */
    public boolean isDirty();

    /**
     * Has no matching getter in this interface.
     */
    public void setShared(boolean shared);
}

package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Visibility, mode and level settings.
 *
 */
public interface Visibility extends GCommon
{
    /**
     * Set whether it should be visible.
     *
     * @param attached visible state.
     */
    public void setVisible(boolean attached);

    /**
     * Get the visible state.
     *
     * @return visible state.
     */
    public boolean isVisible();

    /**
     * Gets the mode.
     *
     * @return Mode state.
     */
    public int getMode();

    /**
     * Set the mode.
     *
     * @param mode Mode state.
     */
    public void setMode(int mode);

    /**
     * Gets the level.
     *
     * @return level.
     */
    public int getLevel();

}

package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GDataListener;
import com.briroto.android.core.GValue;

/**
 * The Schedule contains a mode and properties.
 *
 */
public interface Schedule extends GComparable, GDataListener
{
    /**
     * Returns the mode value contained in this schedule.
     *
     * @return mode value
     */
    public int getMode();

    /**
     * Returns the settings of this schedule.
     *
     * @return settings
     */
    public GValue getSettings();
}

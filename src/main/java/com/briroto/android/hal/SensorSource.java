package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Defines a source of data for a {@link DataProvider}.
 */
public interface SensorSource extends GCommon
{
    /**
     *  The time of the last update.
     * @return Last update time.
     */
    public long getLastTime();
   
    /**
     *  Gets the update interval.
     * @return Update interval.
     */
    public long getInterval();
    
    /**
     * Sets the data provider for this source.
     * @param provider Data provider for this source.
     */
    public void setListener(DataProvider provider);
}

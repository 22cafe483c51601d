package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.ArrivalInfo;

/**
 *  A DataProvider is an object which uses a {@link SensorSource} for input data.
 */
public interface DataProvider extends GCommon
{

    /**
     *  Starts the data provider.
     * @param source The source for the data provider.
     * @param queue Scheduler for the data provider.
     */
    void start(SensorSource source, GScheduler queue);
    
    /**
     * Stops the data provider.
     */
    void stop();
    
    /**
     *  Refreshes the data provider.
     */
    void refresh();
    
    /**
     *  Returns the results of the latest data collection, if any.
     * @return List of {@link ArrivalInfo} objects.
     */
    GVector<ArrivalInfo> getResults();
}

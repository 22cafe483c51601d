package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Session;

/**
 * Listenable tracker of arrivals, bracketed by start and stop.
 */
public interface ArrivalTracker
        extends Listenable
{
    //-------------------------------------

    public void start(Session aSession);

    public void stop();

    /**
     * @param aIsActive New state of the tracker
     */
    public void setActive( boolean aIsActive );

    /**
     * Refresh local data.
     */
    public void refresh();

    //-------------------------------------

    /**
     * @return an array of arrival info models.
     */
    public GArray<ArrivalInfo> getArrivals();

    //-------------------------------------

}

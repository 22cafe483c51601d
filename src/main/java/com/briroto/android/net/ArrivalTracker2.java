package com.briroto.android.net;

import com.briroto.android.api.Listenable;

/**
 * ArrivalTracker2 class.
 */
public interface ArrivalTracker2 extends Listenable
{
    public void setContext(AppContext context);
    public void stop();

    /**
     * The parameter is passed through as the new activity state.
     */
    public void setActive(boolean haltActivity);
    public void setRouteId(String routeId);

    /**
     * Updates arrival for the given prefix and name.
     */
    public void updateArrival(String prefix, String name);

    public void setState(int state);

    /**
     * Progress is a plain int.
     */
    public void setProgress(int progress);
    
}

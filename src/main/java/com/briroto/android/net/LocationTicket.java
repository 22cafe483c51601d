/*
 * Extends Route and GDataListener with the calls a location-backed ticket needs. These cover
 * adding locations and checking for one at a point, keeping pending locations apart from history,
 * setting sync state over a time range, recording a source and source type, and computing a
 * distance.
 */
package com.briroto.android.net;

import com.briroto.android.api.Route;
import com.briroto.android.core.GDataListener;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GList;

public interface LocationTicket extends Route, GDataListener
{
    public void addLocation(GLocation location);
    public boolean hasLocationAt(GLocation location, long min_length);
    public void setRouteWithTime(Route route, long range);

    public boolean setSyncState(long timestamp, boolean remove_points, long range);
    public GList<GLocation> getPendingLocations();
    public GList<GLocation> getLocationHistory();
    public void setLocationQueue(GList<GLocation> points);
    public void setHistory(GList<GLocation> history);
    public void setSource(int source);
    public int getSource();
    public void setSourceType(int type);
    public void clearPending();
    public int getDistance();
    public void computeDistance();
}

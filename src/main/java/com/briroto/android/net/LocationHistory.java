package com.briroto.android.net;

import com.briroto.android.api.Route;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Ordered list of location points: pending points to send, plus the source points taken over from
 * a route.
 */
class LocationHistory implements LocationTicket
{
	/**
	 *  Source Unknown
	 */
	public static final int SOURCE_UNKNOWN = 0;
	
	/**
	 *  Create and initialize.
	 */
	public LocationHistory()
	{
		m_source = SOURCE_UNKNOWN;
		m_distance = 0;
	}
	
	/**
	 *  Create and initialize.
	 */
	public LocationHistory(int source)
	{
		m_source = source;
		m_distance = 0;
	}
	
    //----------------------------------------------------------------------
    // TICKET METHODS

	/**
	 *  Total number of points in history.
	 *  @return Number of points in history.
	 */
	public int length()
	{
		return m_points.size();
	}

	/**
	 *  Enumerator for going through all of the locations.
	 *  @return Enumeration of locations.
	 */
	public com.briroto.android.core.GList<GLocation> getPoints()
	{
		return m_points;
	}

	/**
	 *  Enumerator for going through all of the locations taken over from the source route.
	 *  @return Enumeration of locations.
	 */
	public com.briroto.android.core.GList<GLocation> getHistory()
	{
		return m_sourcePoints;
	}

	/**
	 *  Total distance for the route.
	 */
	public int getDistance()
	{
		return m_distance;
	}

	/**
	 *  Number of points in history.
	 */
	public int getPointCount()
	{
		return m_points.size();
	}
	
    //----------------------------------------------------------------------
    // LOCATION TICKET METHODS

	/**
	 *  Add a point to location ticket for history transmission.
	 */
	public void addLocation(GLocation location)
	{
		m_points.addLast(location);
	}
	
    //----------------------------------------------------------------------
    // ROUTE METHODS

    public boolean hasLocationAt(GLocation location, long minDistance)
    {
    	// nothing is queued without a positive limit
    	if (minDistance <= 0)
    	{
    		// minDistance is checked only to be positive; it is not compared with the distance
    		// between points.
    		return false;
    	}
    	
    	// if this point is too old then skip it
    	long locationTime = location.getTime();
    	// Points older than the last queued one are dropped; equal timestamps are kept.
    	if (locationTime < m_lastTime)
    	{
    		return false;
    	}
    	m_lastTime = locationTime;
    	
    	// else add the fix to our history
    	m_points.addLast(location);
    	return true;
    }
    
    public void setRouteWithTime(Route route, long minDistance)
    {
    	// set source points
    	LocationHistory incomingHistory = (LocationHistory)route;
    	// The source list is shared with the incoming route, not copied.
    	m_sourcePoints = incomingHistory.m_points;

    	// queue everything
    	Enumeration<GLocation> iter = m_sourcePoints.elements();
    	while (iter.hasMoreElements())
    	{
    		// Because m_lastTime persists, points older than anything queued earlier are skipped
    		// here too.
    		hasLocationAt(iter.nextElement(), minDistance);
    	}
    }
    
    public boolean setSyncState(long currentTime, boolean timeExpired, long timeLimit)
    {
    	// iterate through and remove points that are older than the limit
    	boolean notify = false;

    	while (!m_points.isEmpty())
    	{
    		// look at front item in list
    		long timestamp = m_points.getFirst().getTime();
    		// A point from the future gets age -1, which is below any maxAge of zero or more, so
    		// it stops the removal.
    		long age = (currentTime >= timestamp) ? (currentTime - timestamp) : -1;
    		// With timeExpired set, maxAge is 0 and every point not from the future is removed;
    		// e.g. currentTime 1000 drops a point at 1000.
    		long maxAge = (timeExpired) ? 0 : timeLimit;

    		// if we are too young to delete, then bail out
    		if (age < maxAge)
    		{
    			break;
    		}

    		// else throw it out and try next point
    		m_points.removeFirst();
    		notify = true;
    	}
    	return notify;
    }

    public GList<GLocation> getPendingLocations()
    {
    	return m_points;
    }
    
	public GList<GLocation> getLocationHistory()
	{
		return m_sourcePoints;
	}
	
    public void setLocationQueue(GList<GLocation> locs)
    {
    	m_points = locs;
    }

    public void setHistory(GList<GLocation> history)
    {
    	m_sourcePoints = history;
    }

    public void setSource(int source)
    {
    	m_source = source;
    }

    public int getSource()
    {
    	return m_source;
    }

    public void setSourceType(int distance)
    {
    	m_distance = distance;
    }

    public void clearPending()
    {
    	m_points.clear();
    }

    public void computeDistance()
    {
    	// iterate over all points and compute total distance
    	if (m_points.size() >= 2)
    	{
    		// Summed as float and cut to int; with fewer than two points the previous distance is
    		// kept.
    		float distanceInM = 0;
    		Enumeration<GLocation> iter = m_points.elements();
    		GLocation last = iter.nextElement();
    		while (iter.hasMoreElements())
    		{
    			// compute distance from last point, and roll forward
    			GLocation curr = iter.nextElement();
    			distanceInM += curr.distanceTo(last);
    			last = curr;
    		}
   			m_distance = (int)distanceInM;
    	}
    }
    
    public void writeTo(GValue node, int type)
    {
    	// locations
    	GValue locs = new DataNode(1);
    	Enumeration iterLocs = m_points.elements();
    	while (iterLocs.hasMoreElements())
    	{
    		// This cast assumes every point is a LocationFix; another GLocation type would throw.
    		LocationFix point = (LocationFix)iterLocs.nextElement();
    		GValue tpLoc = new DataNode(2);
    		point.writeTo(tpLoc, type);
    		locs.addObject(tpLoc);
    	}
    	node.putValue(Helpers.staticString("locs"), locs);
    }
    
    public void readFrom(GValue node)
    {
    	// track points
    	GValue locs = node.getObject(Helpers.staticString("locs"));
    	if (null != locs)
    	{
	    	int locsLen = locs.size();
	    	for (int ii=0; ii<locsLen; ii++)
	    	{
	    		// get node and data
	    		GValue tpLoc = locs.getObjectAt(ii);
	    		// Every point read back is built as a TrackPoint.
	    		LocationFix point = new TrackPoint();
	    		point.readFrom(tpLoc);
	    		m_points.addLast(point);
	    	}
    	}
    }

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  List of points we should send to the server, possibly empty.
	 */
	private GList<GLocation> m_points = new GList<GLocation>();

	/**
	 *  Full list of points taken over from the source route.
	 */
	private GList<GLocation> m_sourcePoints;

	/**
	 *  Timestamp of last entry in the list.
	 */
	private long m_lastTime = 0;

	/**
	 *  Source of the activity. 
	 */
	private int m_source;
	
	/**
	 *  Total distance travelled.
	 */
	private int m_distance;
}

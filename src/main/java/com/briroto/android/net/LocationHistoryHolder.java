package com.briroto.android.net;

import com.briroto.android.api.Route;
import com.briroto.android.api.RouteBuilder;
import com.briroto.android.core.GLocation;

/**
 * RouteBuilder that collects points into a LocationHistory and returns it as a Route.
 */
class LocationHistoryHolder implements RouteBuilder
{
	/**
	 *  Create and initialize.
	 */
	public LocationHistoryHolder()
	{
		m_history = new LocationHistory();
	}
	
    //----------------------------------------------------------------------
    // ROUTE BUILDER METHODS

	public void addPoint(GLocation location)
	{
		m_history.addLocation(location);
	}

	public void setSource(int source)
	{
		m_history.setSource(source);
	}

	public void setMode(int distance)
	{
		m_history.setSourceType(distance);
	}

	public void computeDistance()
	{
		// sum up the distance between all points
		m_history.computeDistance();
	}
	
	public void reset()
	{
		// A fresh history, so routes handed out before keep their points.
		m_history = new LocationHistory();
	}

	public Route getRoute()
	{
		// The live history is returned, so points added afterwards also appear in the returned
		// route.
		return m_history;
	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Actual list of points.
	 */
	private LocationTicket m_history;
}

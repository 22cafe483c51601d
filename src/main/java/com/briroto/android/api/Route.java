package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

/**
 * A route interface that provides information regarding a route.
 *
 */
public interface Route extends GCommon
{
    /**
     * Returns the length of the route.
     *
     * @return the length of the route.
     */
    public int length();

    /**
     * Returns the points which make up this route.
     *
     * @return the route's points.
     */
    public GList<GLocation> getPoints();

    /**
     * Returns the related history.
     *
     * @return the route's history.
     */
    public GList<GLocation> getHistory();

    /**
     * Returns the number of points in the route.
     *
     * @return the point count
     */
    public int getPointCount();
}

package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * The RouteBuilder collects points to build a route.
 *
 */
public interface RouteBuilder extends GCommon
{
    /**
     * Add a point.
     *
     * @param location the location
     */
    public void addPoint(GLocation location);

    /**
     * Set the source of the points.
     *
     * @param source the source id
     */
    public void setSource(int source);

    /**
     * Sets the mode.
     */
    public void setMode(int mode);

    /**
     * Resets this object to initial (empty) state so it can be reused.
     */
    public void reset();

    /**
     * Construct a route using the data collected.
     */
    public Route getRoute();
}

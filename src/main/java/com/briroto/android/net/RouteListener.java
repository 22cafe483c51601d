package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.api.Route;

/**
 * Told when the route for a route id and user id changes.
 */
interface RouteListener
    extends GCommon
{
    public void onRouteResult(long timestamp, long duration, Route route);
}

package com.briroto.android.net;

import com.briroto.android.core.GValue;

/**
 * LocationRelay class.
 */
interface LocationRelay extends LocationSource2
{
    /**
     * The prefix selects the target; disableArrivals suppresses arrival handling for this
     * location.
     */
    public void sendLocation(final String prefix, final GValue location, final boolean disableArrivals);
}

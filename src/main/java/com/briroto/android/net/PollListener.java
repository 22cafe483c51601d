/*
 * Adapts flight-status job callbacks for LocationPoller: a location goes to onLocation and an
 * unavailable reply goes to onError. Both schedule the next poll while the poller runs; flight
 * numbers are ignored.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

class PollListener implements FlightStatusCallback {
    public PollListener(
        LocationPoller  poller)
    {
        m_poller = poller;
    }

    @Override
    public void onFlightNumber(
        String flight,
        GValue info,
        boolean active)
    {
        // Not used
    }

    @Override
    public void onFlightInfo(
        GLocation location)
    {
        m_poller.onLocation(location);
    }

    @Override
    public void onFlightUnavailable() {
        m_poller.onError();
    }

    private LocationPoller m_poller;
}

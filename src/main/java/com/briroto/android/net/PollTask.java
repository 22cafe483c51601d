/*
 * LocationPoller.scheduleNext schedules this; each run queues one more status request through
 * requestLocation.
 */
package com.briroto.android.net;

class PollTask implements Runnable {
    public PollTask(
        LocationPoller tracker)
    {
        m_tracker = tracker;
    }

    @Override
    public void run() {
        m_tracker.requestLocation();
    }

    private LocationPoller m_tracker;
}

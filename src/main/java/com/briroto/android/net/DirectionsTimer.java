package com.briroto.android.net;

/**
 * Posted with a delay by DestinationTracker to trigger its periodic route refresh.
 */
class DirectionsTimer implements Runnable
{
    public DirectionsTimer(DestinationTracker tracker)
    {
        m_tracker = tracker;
    }

    @Override
    public void run()
    {
        DiagLog.log(3, "[DirectionsTimer.run] Fired");

        // Update tracker now
        m_tracker.onTimeout();
    }

    private DestinationTracker m_tracker;
}

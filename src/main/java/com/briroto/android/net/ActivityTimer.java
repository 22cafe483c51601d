package com.briroto.android.net;

import com.briroto.android.api.ActivityMonitor;

/**
 * ActivityTimer interface.
 */
public interface ActivityTimer extends ActivityMonitor
{
    public void start();
    public void stop();

    /**
     * Tracks activity for one ticket at a time between start and stop.
     */
    public void track(TicketInternal ticket);
}

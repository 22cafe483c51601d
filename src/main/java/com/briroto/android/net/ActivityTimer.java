package com.briroto.android.net;

import com.briroto.android.api.ActivityMonitor;
import com.briroto.android.api.Notifier;

/**
 * ActivityTimer interface.
 */
public interface ActivityTimer extends ActivityMonitor, Notifier
{
    public void start();
    public void stop();

    /**
     * Tracks activity for one ticket at a time between start and stop.
     */
    public void handoffCore(TicketInternal ticket);
}

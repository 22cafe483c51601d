package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  A timer that executes on a TaskListener.
 */
public interface Alarm extends GCommon
{
    /**
     *  Schedules the timer.
     *
     *  @param millis Delay of the timer.
     *  @param listener Task listener to notify.
     */
    void schedule(long millis, TaskListener listener);

    /**
     *  Stops the timer.
     */
    void stop();
}

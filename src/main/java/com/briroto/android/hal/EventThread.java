/*
 * Declares a thread lifecycle of start, join and cancel that exposes its event queue as a
 * GScheduler.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

/**
 *  A thread that runs an event queue.
 */
public interface EventThread extends GCommon
{
    /**
     * Starts the thread.
     */
    void start();
    
    void join();
    
    void cancel();
    
    GScheduler getEventQueue();
}

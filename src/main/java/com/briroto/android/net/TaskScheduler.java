package com.briroto.android.net;

import com.briroto.android.core.GCommon;

public interface TaskScheduler extends GCommon
{
    /**
     * Stop this scheduler.
     */
    void stop();
    
    /**
     * Set whether this scheduler is active.
     * @param active new state for active
     */
    void setActive(boolean active);
    
    /**
     * Schedule specified Runnable to run after the given delay.
     * @param run Runnable to execute
     * @param delay how long to wait before executing
     */
    void schedule(Runnable run, long delay);
    
    /**
     * Cancel the scheduled execution of the specified Runnable. 
     * @param run Runnable to cancel
     */
    void cancel(Runnable run);
}

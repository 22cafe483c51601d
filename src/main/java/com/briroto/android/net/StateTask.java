package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

/**
 * StateTask contract class.
 */
public interface StateTask extends GCommon
{
    /**
     * Start.
     * 
     * @param queue TaskQueue queue instance
     * @param sched scheduler instance
     */
    public void start(TaskQueue queue, GScheduler sched);
    
    /**
     * Detach.
     */
    public void onDetach();
    
    /**
     * Failure callback.
     */
    public void onFail();
    
    /**
     * Execute.
     */
    public void execute();
    
    /**
     * Cleanup.
     */
    public void onCleanup();
    
    /**
     * Completed.
     */
    public void onComplete();
    
    /**
     * Whether task can be retried.
     * 
     * @return boolean flag
     */
    public boolean canRetry();
    
    /**
     * Resets the task.
     */
    public void reset();
    
    /**
     * Returns whether this task has been aborted.
     * 
     * @return boolean flag
     */
    public boolean isAborted();
    
    /**
     * Abort this task.
     */
    public void abort();
}

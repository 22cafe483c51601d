package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

/**
 * StateTask contract class.
 */
public interface StateTask extends GCommon
{
    /**
     * Attach to the queue and scheduler.
     * 
     * @param queue TaskQueue queue instance
     * @param sched scheduler instance
     */
    public void attach(TaskQueue queue, GScheduler sched);
    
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
     * Whether completion runs on the scheduler thread rather than the worker.
     * 
     * @return boolean flag
     */
    public boolean isBackground();
    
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

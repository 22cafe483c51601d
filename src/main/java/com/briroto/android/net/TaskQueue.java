package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

/**
 * TaskQueue class.
 */
public interface TaskQueue extends GCommon
{
    /**
     * Starts the given number of worker threads; does nothing when they already run.
     */
    public boolean start(int count);
    public void shutdown(boolean wait);
    public void setActive(boolean haltActivity);

    public boolean isRunning();

    public boolean isStopped();

    public GScheduler getScheduler();
    public void addTask(StateTask task);

    /**
     * When queue is true the task is posted to the scheduler first and added from there.
     */
    public void queueTask(StateTask task, boolean queue);

    public boolean removeRunning(StateTask task);
    public StateTask takeTask();

    /**
     * Queues the task after a delay given in milliseconds.
     */
    public void addDelayedTask(final StateTask run, final long ms);

    /**
     * Called by a delayed task when its delay has elapsed.
     */
    public void onDelayElapsed(final GCommon task);

    public int getScheduledCount();
    public void flushScheduled(boolean reset);
}

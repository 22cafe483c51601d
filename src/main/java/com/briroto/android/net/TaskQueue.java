package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;

/**
 * TaskQueue class.
 */
public interface TaskQueue extends GCommon
{
    /**
     * Tests whether a task at the given priority level is present.
     */
    public boolean hasPriority(int priorityLevel);
    public void setPaused(boolean pause);
    public void setActive(boolean haltActivity);

    public boolean isRunning();

    public boolean isIdle();

    public GScheduler getScheduler();
    public void addTask(StateTask task);

    /**
     * When priority is true the task is queued ahead of normal tasks.
     */
    public void addTask(StateTask task, boolean priority);

    public boolean removeTask(StateTask task);
    public StateTask getCurrentTask();

    /**
     * Queues the task after a delay given in milliseconds.
     */
    public void addTask(final StateTask run, final long ms);

    /**
     * Accepts any GCommon as a task.
     */
    public void addTask(final GCommon task);

    public int getPriority();
    public void setAutoStart(boolean autoStart);
}

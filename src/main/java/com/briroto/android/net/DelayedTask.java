/*
 * Runnable posted with a delay for one queued task; when it fires, it hands itself back to the
 * queue, which unwraps the task through getTask.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class DelayedTask extends ScheduledTask {
    private TaskQueue queue;
    private StateTask task;
    final TaskRunner owner;

    public DelayedTask(TaskRunner owner, TaskQueue q, StateTask t) {
        super(owner);
        this.owner = owner;
        queue = q;
        task = t;
    }

    @Override
    public StateTask getTask() {
        return task;
    }

    @Override
    public void run() {
        queue.onDelayElapsed(Helpers.wrapThis(this));
    }
}

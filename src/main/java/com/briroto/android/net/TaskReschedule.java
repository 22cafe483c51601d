/*
 * Runnable posted by queueTask so that the task is added to the queue later, from the scheduler,
 * instead of immediately.
 */
package com.briroto.android.net;

/* package */ class TaskReschedule implements Runnable {
    private TaskQueue queue;
    private StateTask task;
    final TaskRunner owner;

    public TaskReschedule(TaskRunner owner, TaskQueue q, StateTask t) {
        this.owner = owner;
        queue = q;
        task = t;
    }

    public void run() {
        queue.addTask(task);
    }
}

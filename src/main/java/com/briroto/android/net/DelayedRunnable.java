/*
 * Timer-posted wrapper: when it fires, it asks its RunnableScheduler to run the wrapped task only
 * if that task is still pending.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class DelayedRunnable implements Runnable {
    public DelayedRunnable(RunnableScheduler owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public void run()
    {
        owner.runIfPending(Helpers.ownerOf(this), task);
    }

    private RunnableScheduler owner;
    private Runnable task;
}

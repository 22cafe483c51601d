package com.briroto.android.net;

import com.briroto.android.core.GScheduler;

/* package */ class AsyncTask implements StateTask {
    protected TaskQueue queue;
    protected GScheduler scheduler;
    protected boolean aborted;

    public AsyncTask() {
        queue = null;
        aborted = false;
    }

    // Implements StateTask
    public void attach(TaskQueue q, GScheduler s) {
        queue = q;
        scheduler = s;
        // Attaching clears the abort flag, so a requeued task runs again.
        aborted = false;
    }

    public void onDetach() {
        queue = null;
        scheduler = null;
    }

    public void onRequeue() {
        // do nothing
    }

    public void prepare() {
        // do nothing
    }

    public void onAborted() {
        // do nothing
    }

    public void complete() {
        // do nothing
    }

    public boolean isBackground() {
        return false;
    }

    public void reset() {
        // do nothing
    }

    public boolean isAborted() {
        return aborted;
    }

    /**
     * Only sets the flag; the runners check it before calling prepare and complete.
     */
    public void abort() {
        // no more callbacks
        aborted = true;
    }
}

package com.briroto.android.net;

import com.briroto.android.core.GScheduler;

/* package */ class AsyncTask implements StateTask {
    protected TaskQueue queue;
    protected GScheduler handler;
    protected boolean aborted;

    public AsyncTask() {
        queue = null;
        aborted = false;
    }

    // Implements StateTask
    public void attach(TaskQueue q, GScheduler s) {
        queue = q;
        handler = s;
        // Attaching clears the abort flag, so a requeued task runs again.
        aborted = false;
    }

    public void onDetach() {
        queue = null;
        handler = null;
    }

    public void onFail() {
        // do nothing
    }

    public void execute() {
        // do nothing
    }

    public void onCleanup() {
        // do nothing
    }

    public void onComplete() {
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
     * Only sets the flag; the runners check it before calling execute and onComplete.
     */
    public void abort() {
        // no more callbacks
        aborted = true;
    }
}

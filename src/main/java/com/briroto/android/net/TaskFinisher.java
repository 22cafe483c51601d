package com.briroto.android.net;

/* package */ class TaskFinisher implements java.lang.Runnable {
    private StateTask task;
    final TaskWorker owner;

    public TaskFinisher(TaskWorker owner, StateTask s) {
        this.owner = owner;
        task = s;
    }

    public void run() {
        // finish off the async work which we prepared earlier
        if (task.isAborted()) {
            task.onCleanup();
        } else {
            task.onComplete();
        }

        // done with this task now
        task.onDetach();
    }
}

package com.briroto.android.net;

import com.briroto.android.core.GScheduler;

/* package */ class TaskWorker implements Runnable {
    private TaskQueue queue;
    private GScheduler scheduler;

    public TaskWorker(TaskQueue q, GScheduler s) {
        queue = q;
        scheduler = s;
    }

    public void run() {
        try {
            while (!queue.isStopped()) {
                StateTask stateTask = queue.takeTask();

                // check to see if we've been requested to quit
                if (queue.isStopped()) {
                    break;
                }

                // fetch the top task and run it
                if (stateTask != null) {
                    try {
                        if (!stateTask.isAborted()) {
                            stateTask.execute();
                        }
                    }
                    catch (Exception e) {
                        DiagLog.logThrowable(e, true);
                    }

                    // now we should remove it from the running list
                    queue.removeRunning(stateTask);

                    // check to see if we've been requested to quit
                    if (queue.isStopped()) {
                        break;
                    }

                    // create a new instance of a task finisher
                    TaskFinisher finisher = new TaskFinisher(this, stateTask);

                    // Background tasks complete on the scheduler thread; others complete on this
                    // worker thread.
                    if (stateTask.isBackground()) {
                        // post this to the scheduler and then immediately go on
                        scheduler.post(finisher);
                    } else {
                        // complete synchronously
                        finisher.run();
                    }
                }
            }
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }

        // no need for lingering reference to queue
        queue = null;
    }
}

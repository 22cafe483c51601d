/*
 * Base Runnable that the runner posts to its scheduler; by default it carries no task and runs
 * nothing.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;

class ScheduledTask implements GCommon, Runnable {
    final TaskRunner owner;

    ScheduledTask(TaskRunner taskRunner) {
        owner = taskRunner;
    }

    public StateTask getTask() {
        return null;
    }

    @Override
    public void run() {

    }
}

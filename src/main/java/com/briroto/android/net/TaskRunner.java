/*
 * Runs StateTask objects on a pool of worker threads. The threads are fed from a pending list
 * guarded by one lock, and the wake lock is released once per added task. Each worker blocks in
 * takeTask, which moves a task from pending to running and attaches it; the worker executes it,
 * removes it from running, and finishes it either itself or through the scheduler. Delayed tasks
 * wait in the scheduled list as DelayedTask runnables until the scheduler fires them. They then go
 * through requeue, which calls onFail and re-adds the task unless it was aborted. On OS type 1,
 * setActive holds delayed tasks while inactive. start must come before tasks can be taken, and
 * shutdown aborts everything.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Blockable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.WakeLock;

import java.util.Enumeration;

/* package */ class TaskRunner implements TaskQueue {
    private GScheduler scheduler;
    private Blockable lock;
    private WakeLock wakeLock;
    private boolean active;
    private GVector<Thread> threads;
    private GVector<StateTask> pending;
    private GVector<StateTask> running;
    private GVector<ScheduledTask> scheduled;
    private boolean stopped;

    public TaskRunner(GScheduler scheduler) {
        stopped = false;
        wakeLock = HalFactory.createWakeLock();
        threads = new GVector<Thread>();
        lock = HalFactory.createLock();
        pending = new GVector<StateTask>();
        running = new GVector<StateTask>();
        this.scheduler = scheduler;
        // On OS type 1 the runner starts inactive, and only there can setActive change this; on
        // other types it is always active.
        active = (1 != Platform.getOsType());
        scheduled = new GVector<ScheduledTask>();
    }

    /**
     * Creates count worker threads, each looping on takeTask. Returns false with no change if
     * threads already exist, so a second start is ignored until shutdown clears the thread list.
     */
    public boolean start(int count) {
        if (!threads.isEmpty()) {
            // we are already running
            return false;
        }

        // we are not yet running
        stopped = false;
        for (int i = 0; i < count; ++i) {
            TaskWorker worker = new TaskWorker(Helpers.wrapThis(this), scheduler);
            Thread thread = HalFactory.createWorkerThread(worker);
            thread.start();
            threads.addElement(thread);
        }
        return true;
    }

    public void shutdown(boolean w) {
        // Set first, so workers woken below get null from takeTask and leave their loops.
        stopped = true;

        // remove all pending items; abort & cancel callbacks
        try {
            lock.block();

            Enumeration<StateTask> pendIter = pending.elements();
            while (pendIter.hasMoreElements()) {
                StateTask task = pendIter.nextElement();
                // Aborting only sets a flag. A task already running may still finish execute, but
                // its worker then sees isStopped and never finishes it.
                task.abort();
            }
            pending.removeAllElements();

            Enumeration<StateTask> runIter = running.elements();
            while (runIter.hasMoreElements()) {
                StateTask task = runIter.nextElement();
                task.abort();
            }
            running.removeAllElements();

            Enumeration<ScheduledTask> posIter = scheduled.elements();
            while (posIter.hasMoreElements()) {
                StateTask task = posIter.nextElement().getTask();
                // Scheduled tasks were never attached, so they only get onCleanup and no abort.
                task.onCleanup();
            }
            scheduled.removeAllElements();

            lock.unblock();
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }

        int c = threads.size();
        if (0 != c) {
            // wake every worker so it can see the stop flag
            wakeLock.release(c);

            // With w true, shutdown waits for every worker to exit; otherwise it can return while
            // threads are still winding down.
            if (w) {
                Enumeration<Thread> thrIter = threads.elements();
                while (thrIter.hasMoreElements()) {
                    try {
                        Thread thread = thrIter.nextElement();
                        thread.join();
                    }
                    catch (Exception e) {
                        DiagLog.logThrowable(e, true);
                    }
                }
            }

            // done with the threads now
            threads.removeAllElements();
        }
    }

    /**
     * Ignored on OS types other than 1, and when the state does not change.
     */
    public void setActive(boolean active) {
        if (1 != Platform.getOsType()) {
            return;
        }

        boolean oldActive = this.active;
        if (oldActive == active) {
            return;
        }

        this.active = active;
        if (this.active) {
            // promote all pending items
            Enumeration<ScheduledTask> posIter = scheduled.elements();
            // Going active moves each delayed task straight into the queue without waiting out its
            // delay; aborted ones are cleaned up instead.
            while (posIter.hasMoreElements()) {
                StateTask task = posIter.nextElement().getTask();
                if (!task.isAborted()) {
                    addTask(task);
                } else {
                    task.onCleanup();
                }
            }
            scheduled.removeAllElements();
        } else {
            // defer things
            Enumeration<ScheduledTask> posIter = scheduled.elements();
            // Going inactive cancels the scheduler posts but keeps the entries in scheduled, so
            // they are promoted on the next activation.
            while (posIter.hasMoreElements()) {
                ScheduledTask task = posIter.nextElement();
                scheduler.cancel(task);
            }
        }
    }

    public boolean isRunning() {
        return threads.size() > 0;
    }

    public boolean isStopped() {
        return stopped;
    }

    public GScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Adds under the lock, then releases the wake lock once, so one waiting worker wakes for each
     * task.
     */
    public void addTask(StateTask task) {
        try {
            lock.block();
            pending.addElement(task);
            lock.unblock();

            wakeLock.release(1);
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }
    }

    /**
     * With queue true, the add is deferred through a TaskReschedule posted to the scheduler;
     * otherwise it happens at once.
     */
    public void queueTask(StateTask task, boolean queue) {
        if (queue) {
            scheduler.post(new TaskReschedule(this, Helpers.wrapThis(this), task));
        } else {
            addTask(task);
        }
    }

    public boolean removeRunning(StateTask task) {
        boolean removed = false;

        try {
            lock.block();
            running.removeElement(task);
            lock.unblock();
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }

        return(removed);
    }

    /**
     * Blocks until woken. Returns null when the runner is stopped or when pending was empty at
     * wake-up, so callers must loop.
     */
    public StateTask takeTask() {
        // wait until work is signalled
        wakeLock.acquire();

        if (isStopped()) {
            return null;
        }

        StateTask task = null;

        try {
            lock.block();

            if (0 != pending.size()) {
                // peel off the topmost item and put it in a separate container
                task = pending.elementAt(0);
                pending.removeElementAt(0);

                // now add to the running list as well
                running.addElement(task);

                // associate the task with us, and the scheduler
                task.attach(Helpers.wrapThis(this), scheduler);
            }

            lock.unblock();
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }

        if (task == null) {
            return null;
        }
        return task;
    }

    /**
     * The DelayedTask is recorded even while inactive. It is only posted to the scheduler when
     * active; otherwise setActive(true) promotes it later.
     */
    public void addDelayedTask(StateTask task, long delay) {
        DelayedTask delayedTask = new DelayedTask(this, Helpers.wrapThis(this), task);
        scheduled.addElement(delayedTask);
        if (active) {
            scheduler.postDelayed(delayedTask, delay);
        }
    }

    public void onDelayElapsed(GCommon task) {
        // A firing that arrives after stop, or while inactive, is ignored, and its entry stays in
        // scheduled.
        if (!isRunning() || isStopped() || !active) {
            return;
        }
        ScheduledTask scheduledTask = (ScheduledTask)task;
        try {
            lock.block();
            scheduled.removeElement(scheduledTask);
            lock.unblock();
        }
        catch (Exception e) {
            DiagLog.logThrowable(e, true);
        }
        // Goes through requeue rather than addTask, so the task gets onFail before it runs again.
        requeue(scheduledTask.getTask());
    }

    public int getScheduledCount() {
        return scheduled.size();
    }

    /**
     * Cancels every pending delay and requeues each task at once, calling reset first when asked.
     * For example, with two delayed tasks, both get onFail and are added to pending unless they
     * are aborted.
     */
    public void flushScheduled(boolean reset) {
        Enumeration<ScheduledTask> posIter = scheduled.elements();
        while (posIter.hasMoreElements()) {
            ScheduledTask scheduledTask = posIter.nextElement();
            scheduler.cancel(scheduledTask);
            StateTask task = scheduledTask.getTask();
            if (reset) {
                task.reset();
            }
            requeue(task);
        }
        scheduled.removeAllElements();
    }

    /**
     * A task aborted during onFail is not added and gets onCleanup instead; a task that is never
     * aborted is added, and no cleanup runs.
     */
    private void requeue(StateTask task) {
        // queue again unless aborted before or during the requeue callback
        if (!task.isAborted()) {
            task.onFail();
            if (!task.isAborted()) {
                addTask(task);
                return;
            }
        }
        task.onCleanup();
    }
}

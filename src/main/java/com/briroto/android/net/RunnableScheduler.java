/*
 * Schedules delayed tasks on a GScheduler and can pause them. Each task is wrapped in a
 * DelayedRunnable; deadlines holds each wrapper's absolute wake time, and wrappers maps the task
 * back to its wrapper. While inactive, nothing is posted. A fired wrapper calls runIfPending,
 * which runs the task only if cancel or stop has not removed it.
 */
package com.briroto.android.net;

import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

class RunnableScheduler implements TaskScheduler {
    public RunnableScheduler(GScheduler timer) {
        active = false;
        this.timer = timer;
        deadlines = new Hashtable<Runnable, Long>();
        wrappers = new Hashtable<Runnable, Runnable>();
    }

    public void stop()
    {
        // cancel pending tasks
        Enumeration<Runnable> tasks = deadlines.keys();
        while (tasks.hasMoreElements()) {
            Runnable task = tasks.nextElement();
            timer.cancel(task);
        }

        // Unlike setActive(false), which only unposts wrappers and keeps their deadlines, stop
        // forgets every task.
        deadlines.clear();
        wrappers.clear();
    }

    public void setActive(boolean flag) {
        active = flag;

        if (active)
        {
            long now;
            int count;

            // Overdue wrappers are gathered first and run after the loop, so runIfPending's
            // removals from deadlines do not happen during the enumeration.
            GVector<Runnable> immediates = new GVector<Runnable>(deadlines.size());

            Enumeration<Runnable> tasks = deadlines.keys();

            while (tasks.hasMoreElements()) {
                Runnable task = tasks.nextElement();
                long wakeup = deadlines.get(task);
                // A deadline of 5000 at now 3000 is posted with delay 2000, while a deadline of
                // 3000 or earlier runs at once.
                now = Clock.getTime();

                if (wakeup > now) {
                    timer.postDelayed(task, wakeup - now);
                }
                else {
                    immediates.addElement(task);
                }
            }

            count = immediates.size();

            for (int ii=0; ii<count; ++ii) {
                Runnable task = immediates.elementAt(ii);
                task.run();
            }
        }
        else
        {
            Enumeration<Runnable> tasks = deadlines.keys();
            while (tasks.hasMoreElements()) {
                Runnable task = tasks.nextElement();
                timer.cancel(task);
            }
        }
    }

    public void schedule(Runnable task, long wait)
    {
        DelayedRunnable wrapper = new DelayedRunnable(Helpers.<RunnableScheduler>ownerOf(this), task);

        // The deadline is absolute (now plus wait), so time spent inactive counts toward it.
        deadlines.put(wrapper, Clock.getTime() + wait);
        wrappers.put(task, wrapper);

        if (active)
        {
            timer.postDelayed(wrapper, wait);
        }
    }

    public void cancel(Runnable task)
    {
        Runnable wrapper = wrappers.get(task);
        if (null == wrapper)
        {
            return;
        }

        // Dropping the wrapper from deadlines is what stops the task: if the timer still fires it,
        // runIfPending finds no entry and returns.
        deadlines.remove(wrapper);
        wrappers.remove(task);

        timer.cancel(wrapper);
    }

    protected void runIfPending(Runnable wrapper, Runnable task)
    {
        // if this task has already been canceled, skip out
        if (!deadlines.containsKey(wrapper))
        {
            return;
        }

        // cleanup,run
        deadlines.remove(wrapper);
        // The entries are removed before task.run, so a task that reschedules itself gets fresh
        // entries that are not deleted afterward.
        wrappers.remove(task);
        task.run();
    }

    private Hashtable<Runnable, Long> deadlines;
    private Hashtable<Runnable, Runnable> wrappers; // for canceling tasks
    private GScheduler timer;
    private boolean active;
}

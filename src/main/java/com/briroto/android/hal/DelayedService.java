package com.briroto.android.hal;

import com.briroto.android.core.GScheduler;

/**
 * Repeating timer on a scheduler: once started, runs the task every 'delay' ms until stopped.
 */
class DelayedService implements Service2, Runnable
{
    private final Runnable task;
    private final long delay;
    private final GScheduler scheduler;
    private boolean running = false;

    public DelayedService(Runnable task, long delay, GScheduler scheduler)
    {
        this.task = task;
        this.delay = delay;
        this.scheduler = scheduler;
    }

    public void start()
    {
        if (running) return;
        running = true;
        scheduler.postDelayed(this, delay);
    }

    public void stop()
    {
        running = false;
        scheduler.cancel(this);
    }

    public void run()
    {
        if (!running) return;
        task.run();
        if (running) scheduler.postDelayed(this, delay);
    }
}

package com.briroto.android.hal;

import android.os.Handler;

import com.briroto.android.core.GScheduler;

/**
 * Runs tasks on a Handler. Remembers the thread its Handler runs on so it can tell whether code is
 * running on that thread.
 */
class HandlerExecutor implements GScheduler
{
    private Handler handler;
    private Thread thread;

    /**
     * new Handler() binds to the current thread's looper, so this needs a thread that has a
     * looper.
     */
    public HandlerExecutor()
    {
        handler = new Handler();
        thread = Thread.currentThread();
    }

    public HandlerExecutor(Handler h)
    {
        handler = h;
        thread = h.getLooper().getThread();
    }

    @Override
    public void post(Runnable task)
    {
        handler.post(task);
    }

    @Override
    public void postDelayed(Runnable task, long delay)
    {
        handler.postDelayed(task, delay);
    }

    @Override
    public void cancel(Runnable task)
    {
        handler.removeCallbacks(task);
    }

    @Override
    public boolean isRunning()
    {
        // True only when called on the thread this executor's handler runs on.
        return Thread.currentThread().equals(thread);
    }
}

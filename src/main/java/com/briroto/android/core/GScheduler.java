package com.briroto.android.core;

/**
 * Runs Runnables later; cancel takes the same instance that was posted.
 */
public interface GScheduler extends GCommon
{
    public abstract void post(Runnable runnable);

    public abstract void postDelayed(Runnable runnable, long delayMillis);

    public abstract void cancel(Runnable runnable);

    public abstract boolean isRunning();
}

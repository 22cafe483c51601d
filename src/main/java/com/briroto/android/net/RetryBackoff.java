/*
 * Produces retry delays that grow geometrically with random spread. nextDelay returns the current
 * delay jittered by up to half its size, then multiplies the stored delay, capping it at 60000.
 * reset and setInitialDelay return to the start value.
 */
package com.briroto.android.net;

import com.briroto.android.hal.DeviceInfo;

class RetryBackoff implements TransferStats
{
    public static final int DEFAULT_INITIAL_DELAY = 1000;
    public static final int MAX_DELAY = 60000;

    protected int initialDelay = RetryBackoff.DEFAULT_INITIAL_DELAY;
    protected double multiplier = RetryBackoff.getDefaultMultiplier();

    protected int currentDelay;
    protected int nextDelay;

    public static double getDefaultMultiplier()
    {
        return 1.5;
    }

    public static double getDefaultJitter()
    {
        return 0.5d;
    }

    public void setInitialDelay(int delay)
    {
        this.initialDelay = delay;
        this.reset();
    }

    public void setMultiplier(double multiplier)
    {
        this.multiplier = multiplier;
    }

    public int getCurrentDelay()
    {
        return this.currentDelay;
    }

    public int nextDelay()
    {
        int delay = RetryBackoff.jitter(DeviceInfo.random(), this.currentDelay);
        this.increaseDelay();
        return delay;
    }

    public static int jitter(double rnd, int delay)
    {
        double jitterValue = RetryBackoff.getDefaultJitter() * (double)delay;
        double start = (double)delay - jitterValue;
        double end = (double)delay + jitterValue;
        // With delay 1000 the range is 500 to 1500; rnd 0.5 gives 500 + 0.5 × 1001 = 1000.5, which
        // is cast down to 1000.
        double jittered = start + rnd * (end - start + 1);
        return (int)jittered;
    }

    public void reset() {
        this.currentDelay = this.initialDelay;
    }

    private void increaseDelay()
    {
        // The int times double product is truncated, giving 1000, 1500, 2250, 3375 and so on. Once
        // the delay reaches 60000 / multiplier (40000 at 1.5), it is set to 60000 outright.
        if (currentDelay < MAX_DELAY / this.multiplier) {
            currentDelay *= this.multiplier;
        } else {
            currentDelay = MAX_DELAY;
        }
    }

    public RetryBackoff() {
        this.reset();
    }

    public int computeNextDelay() {
        this.nextDelay = Math.min(currentDelay + 2000, 28000);
        return this.nextDelay;
    }

    public int getMaxDelay() {
        return 28000;
    }

    public long getWaitTimeout() {
        // Uses the value stored by computeNextDelay, so before that call it is 30000.
        return nextDelay + 28000 + 2000;
    }
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Connect/read/watchdog timeouts and retry delays for HTTP jobs, cleared by reset().
 */
public interface TransferStats
    extends GCommon
{
    public int computeNextDelay();

    public int getMaxDelay();

    public long getWaitTimeout();

    /**
     * Reset the delays to their initial values.
     */
    public void reset();

    /**
     * @param multiplier Growth factor for each retry delay.
     */
    public void setMultiplier(double multiplier);

    /**
     * The jittered retry delay; each call grows the next one.
     */
    public int nextDelay();
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Counters and timing for transfers, cleared by reset().
 */
public interface TransferStats
    extends GCommon
{
    public int getInvalidCount();

    public int getStopCount();

    public long getSessionToken();

    /**
     * Reset the transfer statistics.
     */
    public void reset();

    /**
     * @param ms Transmission time to record.
     */
    public void addTransmitTime(double ms);

    /**
     * Time recorded with addTransmitTime, returned as an int.
     */
    public int getTransmitTime();
}

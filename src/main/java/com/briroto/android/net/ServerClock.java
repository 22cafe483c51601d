/*
 * Estimates server time as local time plus an offset learned from server timestamps. setServerTime
 * updates that offset; getTime adds it and toLocalTime subtracts it. The clock also keeps the last
 * sync time, a marked time, its creation time, and the time and count of state switches.
 */
package com.briroto.android.net;

import com.briroto.android.hal.LocalClock;

class ServerClock implements TimeSource
{
    /**
     *  Default constructor.
     */
    public ServerClock()
    {
        mOffsetKnown = false;
        mOffset = 0;
        mServerTime = 0;
        mLastServerTime = 0;
        // Stays at -1 until setMarkedTime is called or getLastSyncTime(true) copies the last sync
        // time into it.
        mMarkedTime = -1;
        mStartTime = LocalClock.getTime();
        mLastTick = LocalClock.getTime();
        mTickCount = 0;
    }

    /**
     * {@inheritDoc}
     */
    public void setServerTime(long serverTime)
    {
        mServerTime = serverTime;
        long offset = serverTime - LocalClock.getTime();
        // The first reading is always taken; after that the offset only grows, unless a reading
        // falls at least 15000 below it. With an offset of 2000, a new 1500 is ignored and a new
        // -14000 replaces it.
        if (!mOffsetKnown || (offset > mOffset) || (mOffset - offset) >= 15000)
        {
            mOffset = offset;
            mOffsetKnown = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public long getServerTime()
    {
        return mServerTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getTime()
    {
        // Before any server time arrives the offset is 0, so this returns plain local time.
        return LocalClock.getTime() + mOffset;
    }

    /**
     * {@inheritDoc}
     */
    public long toLocalTime(long epoch)
    {
        // Subtracts the same offset that getTime adds.
        return (epoch - mOffset);
    }

    /**
     * {@inheritDoc}
     */
    public void setLastSyncTime(long serverTime)
    {
        mLastServerTime = serverTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getLastSyncTime(boolean initial)
    {
        if (initial)
        {
            // Passing true also records the last sync time as the marked time.
            mMarkedTime = mLastServerTime;
        }
        return mLastServerTime;
    }

    /**
     * {@inheritDoc}
     */
    public void setMarkedTime(long marked)
    {
        mMarkedTime = marked;
    }

    /**
     * {@inheritDoc}
     */
    public long getMarkedTime()
    {
        return mMarkedTime;
    }

    /**
     * {@inheritDoc}
     */
    public void tick()
    {
        // Marks when the current state began and counts switches, for getStateStartTime and
        // getSwitchCount.
        mLastTick = LocalClock.getTime();
        mTickCount++;
    }

    /**
     * {@inheritDoc}
     */
    public long getStartTime()
    {
        return mStartTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getStateStartTime()
    {
        return mLastTick;
    }

    /**
     * {@inheritDoc}
     */
    public int getSwitchCount()
    {
        return mTickCount;
    }

    // Offset calculation.
    private boolean mOffsetKnown;
    private long mOffset;
    private long mStartTime;
    private long mServerTime;
    private long mLastServerTime;
    private long mMarkedTime;
    private long mLastTick;
    private int mTickCount;
}

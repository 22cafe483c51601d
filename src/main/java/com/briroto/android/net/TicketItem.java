/*
 * A read-only sample holding a time, a second timestamp, a source name and a payload value. All
 * four are set once in the constructor and exposed through the Sample getters.
 */
package com.briroto.android.net;

import com.briroto.android.api.Sample;
import com.briroto.android.core.GValue;

class TicketItem implements Sample
{
    /**
     *  Local constructor.
     */
    public TicketItem(long time, long expire, String source, GValue payload)
    {
        mTime = time;
        mEndTime = expire;
        mName = source;
        mPayload = payload;
    }

    /**
     * {@inheritDoc}
     */
    public long getTime()
    {
        return mTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getPid()
    {
        // Returns the expire argument stored in mEndTime, not a separate identifier.
        return mEndTime;
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return mName;
    }

    /**
     * {@inheritDoc}
     */
    public GValue getValue()
    {
        return mPayload;
    }

    // Core data.
    private long mTime;
    private long mEndTime;
    private String mName;
    private GValue mPayload;
}

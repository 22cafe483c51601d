package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface WakeLock extends GCommon
{
    /**
     * Acquire a wake lock.
     */
    void acquire();

    /**
     *  Set the time out for the wake lock.
     * @param seconds Time out.
     */
    void setTimeout(int seconds);
}

/*
 * Declares acquiring a wake lock and releasing it with an integer argument.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface WakeLock extends GCommon
{
    /**
     * Acquire a wake lock.
     */
    void acquire();

    /**
     *  Release the given number of permits.
     * @param seconds Number of permits.
     */
    void release(int seconds);
}

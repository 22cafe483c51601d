package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Keeps a time offset from the server and the sync timing.
 */
public interface TimeSource
    extends GCommon
{
    void setServerTime(long serverTime);

    long getServerTime();

    long getTime();

    long toLocalTime(long epoch);

    void setLastSyncTime(long lastUpdate);

    /**
     * The initial call also marks the time; every call returns the last sync time.
     */
    long getLastSyncTime(boolean initial);

    void setMarkedTime(long marked);

    long getMarkedTime();

    void tick();

    long getStartTime();

    long getStateStartTime();

    int getSwitchCount();
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Keeps a time offset from the server and the sync timing.
 */
public interface TimeSource
    extends GCommon
{
    void setLastSyncTime(long lastUpdate);

    long getLastSyncTime();

    long getTime();

    long updateOffset(long offset);

    void applyTimeDifference(long diff);

    /**
     * The interval depends on how confident the last sync was.
     */
    long getSyncInterval(boolean syncConfidence);

    void setMaxSyncInterval(long maxSyncInterval);

    long getMaxSyncInterval();

    void updateMaxSyncInterval();

    long getOffset();

    long getLastServerTime();

    int getSyncCount();
}

package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * The request queue and upload loop (ServerPost): queued requests, buffered locations, login state.
 */
public interface TicketStatus extends GCommon
{
    /**
     * init takes the context and the stored account record together.
     */
    public void init(AppContext context, final GValue container);
    public void stop();

    public void setActive(boolean active);

    public void setEnabled(boolean enabled);
    public boolean isEnabled();
    public void setOfflineMode(boolean offline);

    /**
     * The location is buffered with its timestamp.
     */
    public void addLocation(long timestamp, GLocation location);
    public String getPostUrl();
    public String getBaseUrl();
    public String getAgent();
    public String getAccessToken();

    /**
     * The account id that the queue logs in with.
     */
    public String getUserId();
    public int getState();
    public void setTimeout(int newTimeout);
    public int getInterval();
    /**
     * doFlush schedules a flush once the request is queued.
     */
    public void enqueue(TransferTask task, boolean doFlush);
    /**
     * Queues the task after the delay.
     */
    public boolean enqueueDelayed(TransferTask task, int delayMs);
    public boolean removeRequest(TransferTask task);

    public void post();
    public void doPost();
    /**
     * Posts now if elapsed ms have passed since the last post, else reschedules at the new rate.
     */
    public void onTick(int elapsed);

    /**
     * Pending covers queued requests, a full interval of locations, or an unfinished chunked post.
     */
    public void scheduleFlush();
    public boolean isBusy();
    public boolean hasPending();
    public boolean hasLocations();
    public long getLastPostTime();

    public int getLocationCount();

    public boolean isChunking();

    public void addFlags(int value);

    public void flushFlags();

    /**
     * The scheme and the key that direct requests use.
     */
    public boolean isSecure();
    public String getApiKey();
}

package com.briroto.android.net;

import com.briroto.android.api.SyncManager;
import com.briroto.android.api.UserTicket;
import com.briroto.android.core.DataObject;

import java.util.Hashtable;

/**
 * PlaceStore class.
 */
public interface PlaceStore extends TicketObserver, SyncManager
{
    public void setContext(AppContext context);
    public void stop();
    public void setActive(boolean active);

    public void sync();
    public void cancelSync();
    /**
     * Sets the cache state used while syncing.
     */
    public void setCacheState(CacheState cacheState);

    /**
     * Checks the ticket against the expected id.
     */
    public boolean checkTicket(UserTicket ticket, long expectedId);

    public void setLastSync(long expireTime);
    public void setSynced(long accountId, boolean isUser);

    public boolean isSyncing();
    public boolean containsTicket(UserTicket ticket);
    /**
     * The flags select the update; data is keyed by a Long id.
     */
    public void updateTicket(TicketInternal ticket, int flags, Hashtable<Long, DataObject> data);

    public void addTicket(TicketInternal ticket);
    public void removeTicket(TicketInternal ticket);
    public void clear();
    /**
     * deleteTicket and removeTicket are separate operations.
     */
    public void deleteTicket(TicketInternal ticket);
    public void flush();
}

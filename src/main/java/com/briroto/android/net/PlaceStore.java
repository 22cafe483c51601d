package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.GValue;

import java.util.Hashtable;

/**
 * PlaceStore class.
 */
public interface PlaceStore extends TicketObserver, com.briroto.android.api.TicketManager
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
    public boolean checkTicket(Ticket ticket, long expectedId);

    public void setLastSync(long expireTime);
    public void setSynced(long accountId, boolean isUser);

    public boolean isSyncing();
    public boolean isTicketActive(Ticket ticket, long now);
    public boolean containsTicket(Ticket ticket);
    /**
     * The flags select the update; data is keyed by a Long id.
     */
    public void updateTicket(TicketInternal ticket, int flags, Hashtable<Long, GValue> data);

    public void addTicket(TicketInternal ticket);
    public void removeTicket(TicketInternal ticket);
    public void clear();
    /**
     * deleteTicket and removeTicket are separate operations.
     */
    public void deleteTicket(TicketInternal ticket);
    public void flush();
}

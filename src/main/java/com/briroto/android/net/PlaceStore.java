package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.GValue;

import java.util.Hashtable;

/**
 * PlaceStore class.
 */
public interface PlaceStore extends TicketObserver, com.briroto.android.api.TicketManager
{
    public void start(AppContext context);
    public void stop();
    public void setActive(boolean active);

    public void ensureSynced();
    public void refreshTickets();
    /**
     * Sets the cache state used while syncing.
     */
    public void applySync(CacheState cacheState);

    public void updateStates(long expireTime);
    public void updateLastView(long accountId, boolean isUser);

    public boolean isUpdateWindowOpen();
    public boolean isTicketActive(Ticket ticket, long now);
    public boolean addTicket(Ticket ticket);
    /**
     * The flags select the update; data is keyed by a Long id.
     */
    public void sendTicketData(TicketInternal ticket, int flags, Hashtable<Long, GValue> data);

    public void addToList(TicketInternal ticket);
    public void removeTicket(TicketInternal ticket);
    public void resetExpireTime();
    /**
     * Saves the history after the given ticket changed state.
     */
    public void persist(TicketInternal ticket);
    /**
     * completeTicket and removeTicket are separate operations.
     */
    public void completeTicket(TicketInternal ticket);
    public void flushCompletedTickets();
}

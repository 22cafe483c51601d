/*
 * Declares a store of tickets that takes notifier listeners, finds tickets by id or name, accepts
 * invites, and carries loaded, expired, pending, frozen and synced flags plus limit and offset
 * values.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface TicketManager extends GCommon
{
    public void addListener(Notifier listener);
    public GArray<Ticket> getTickets();
    public Ticket getTicketById(String id);
    public Ticket getTicketByName(String name);

    public boolean updateFlags(boolean isActive, boolean isReady);
    public boolean addInvite(Invite2 invite);

    public boolean isLoaded();
    public boolean isExpired();

    public void setPending(boolean flag);
    public boolean isPending();

    public void setFrozen(boolean flag);
    public boolean isFrozen();

    public void setLimit(int limit);
    public int getLimit();

    public void setOffset(int offset);
    public int getOffset();

    public long getLastViewTime();

    public boolean isSynced();
    /**
     * Unlike the void setters above, setSyncedFlag returns a boolean result.
     */
    public boolean setSyncedFlag(boolean synced);

    public void refresh();
}

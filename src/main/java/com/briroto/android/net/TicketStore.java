package com.briroto.android.net;

import com.briroto.android.api.EventSource;
import com.briroto.android.api.Session;
import com.briroto.android.api.UserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.PlatformContext;

/**
 * TicketStore holds the user's tickets.
 */
public interface TicketStore extends EventSource
{
    /**
     * Loads stored tickets for the given prefix; call before the other operations.
     */
    public void load(PlatformContext context, String prefix);

    public void setSession(Session session);
    
    public void stop();

    /**
     * The parameter is passed straight through as the new activity state.
     */
    public void setActive(boolean haltActivity);
    
    public void save();
    
    public void addTicket(UserTicket ticket);
    
    public UserTicket getFirstTicket();
    
    public GArray<UserTicket> getTickets();

    public void removeTicket(UserTicket ticket);
    
    /**
     * Returns a ticket, which may differ from the one passed in.
     */
    public UserTicket replaceTicket(UserTicket ticket);
    
    public boolean containsTicket(UserTicket ticket);
    
    public void setCapacity(int capacity);

    public void deleteTicket(UserTicket ticket);
    
    /**
     * Applies the results to the bits selected by the mask.
     */
    public void updateRange(int mask, int results);
}

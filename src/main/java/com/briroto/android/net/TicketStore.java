package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.PlatformContext;

/**
 * TicketStore holds the user's tickets.
 */
public interface TicketStore extends Listenable
{
    /**
     * Loads stored tickets for the given prefix; call before the other operations.
     */
    public void init(PlatformContext context, String prefix);

    public void start(Session session);
    
    public void stop();

    /**
     * The parameter is passed straight through as the new activity state.
     */
    public void setActive(boolean haltActivity);
    
    public void save();
    
    public void setDefaultFavorite(Ticket ticket);
    
    public Ticket getDefaultFavorite();
    
    public GArray<Ticket> getFavorites();

    public void addFavorite(Ticket ticket);
    
    /**
     * Returns a ticket, which may differ from the one passed in.
     */
    public Ticket findFavorite(Ticket ticket);
    
    public boolean containsFavorite(Ticket ticket);
    
    public void removeFavoriteAt(int capacity);

    public void removeFavorite(Ticket ticket);
    
    /**
     * Applies the results to the bits selected by the mask.
     */
    public void moveFavorite(int mask, int results);
}

package com.briroto.android.net;

import com.briroto.android.api.Listenable;

/**
 * TicketSyncer class
 */
public interface TicketSyncer extends Listenable
{
    /**
     * Bound to a context and released by stop.
     */
    public void start(AppContext context);
    public void stop();
}

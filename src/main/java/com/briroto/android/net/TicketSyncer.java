package com.briroto.android.net;

import com.briroto.android.api.EventSource;

/**
 * TicketSyncer class
 */
public interface TicketSyncer extends EventSource
{
    /**
     * Bound to a context and released by stop.
     */
    public void setContext(AppContext context);
    public void stop();
}

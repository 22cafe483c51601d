package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface SessionManager extends GCommon 
{
    public GArray<TicketSession2> getExtensions();
    
    public void addExtension(TicketSession2 session);
    
    /**
     * Reports an extension's change of active state.
     */
    public void notifyExtension(TicketSession2 session, boolean active);
    
    public void start(Session session);

    public void stop();

    public void setActive(boolean active);
    
    /**
     * Sets the description used when no extension is active.
     */
    public void setDefaultName(String prefix);
}

package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface SessionManager extends GCommon 
{
    public GArray<TicketSession2> getSessions();
    
    public void addSession(TicketSession2 session);
    
    /**
     * Adds a session with an explicit initial active state instead of the default.
     */
    public void addSession(TicketSession2 session, boolean active);
    
    public void setSession(Session session);

    public void stop();

    public void setActive(boolean active);
    
    /**
     * Removes sessions by prefix, not by instance.
     */
    public void removeSession(String prefix);
}

package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

public interface TicketSession2 extends GCommon 
{
    /**
     * The listener is told as sessions are added or removed.
     */
    public void start(Session session, SessionListener listener);
    
    public void stop();
    
    public void setActive(boolean active);
    
    public String getName();

    public String getDescription();
}

package com.briroto.android.net;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * MessageCollection interface.
 */
public interface MessageCollection extends GCommon
{
    public void start(Session session);

    public void stop();
    
    public GArray<Invite> getMessages();

    /**
     * Returns only the messages for the given prefix.
     */
    public GArray<Invite> getMessagesFor(String prefix);
    
    public void addMessage(Invite entry);
    
    /**
     * Returns whether the entry was removed.
     */
    public boolean removeMessage(Invite entry);

    public void setLimit(int limit);
}

package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.PlatformContext;

/**
 * TicketStorage interface: the recently used messages, newest first.
 */
public interface TicketStorage extends GCommon
{
    /**
     * Opens the message store for the prefix; messages load on first use.
     */
    public void init(PlatformContext context, String prefix);
    
    public void start(Session session);

    public void stop();
    
    public void save();
    
    public GArray<String> getRecentMessages();

    public void addMessage(String message);

    public boolean containsMessage(String message);

    public void removeMessage(int index);
    
    /**
     * Returns whether the message was found.
     */
    public boolean moveToFront(String message);
}

package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * MessageCollection interface: the recent recipients, most recent first.
 */
public interface MessageCollection extends GCommon
{
    public void start(Session session);

    public void stop();
    
    public GArray<Invite2> getRecipients();

    /**
     * Returns only the recipients whose name or address contains the given text.
     */
    public GArray<Invite2> search(String prefix);
    
    public void addRecipient(Invite2 entry);
    
    public boolean contains(Invite2 entry);

    public void removeAt(int index);

    /**
     * Returns whether the entry was found.
     */
    public boolean moveToFront(Invite2 entry);
}

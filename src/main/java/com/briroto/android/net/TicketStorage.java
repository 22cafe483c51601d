package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.PlatformContext;

/**
 * TicketStorage interface.
 */
public interface TicketStorage extends GCommon
{
    /**
     * Loads entries for the prefix; keys are ids usable with hasEntry and removeEntry.
     */
    public void init(PlatformContext context, String prefix);
    
    public void start(Session session);

    public void stop();
    
    public void save();
    
    public GArray<String> getKeys();

    public void removeEntry(String id);
    
    public boolean hasEntry(String id);
    
    /**
     * Sets how many entries the storage holds.
     */
    public void setCapacity(int capacity);
}

package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.PlatformContext;

/**
 * PlaceCollection interface.
 */
public interface PlaceCollection extends GCommon
{
    /**
     * Loads places for the prefix before use.
     */
    public void init(PlatformContext context, String prefix);
    
    public void start(Session session);
    
    public void stop();
    
    public void save();
    
    public GArray<GPlace> getPlaces();
    
    public void add(GPlace place);
    
    /**
     * Returns whether the place was removed.
     */
    public boolean contains(GPlace place);

    public boolean moveToFront(GPlace place);
    
    /**
     * Sets how many places are kept.
     */
    public void removeAt(int limit);
}

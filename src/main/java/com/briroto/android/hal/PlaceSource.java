/*
 * Declares a source that returns Invite2 places and accepts a settable interval.
 */
package com.briroto.android.hal;

import com.briroto.android.api.Invite2;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface PlaceSource extends GCommon
{
    public GArray<Invite2> getPlaces();
    
    public void setInterval(long interval);
}

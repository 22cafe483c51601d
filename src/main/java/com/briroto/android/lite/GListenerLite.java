/*
 * Single callback through which a GBrirotoLite object reports each event with its target.
 */
package com.briroto.android.lite;

import com.briroto.android.core.GCommon;

/**
 * Interface for event tracking.
 */
public interface  GListenerLite extends GCommon
{
    public void eventsOccurred(GBrirotoLite briroto, int type, Object target, Object extra);
}

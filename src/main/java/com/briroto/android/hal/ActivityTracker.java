package com.briroto.android.hal;

import com.briroto.android.api.Session;
import com.briroto.android.core.GCommon;

/**
 *  ActivityTracker tracks activity for a session.
 *  @see Session
 */
public interface ActivityTracker extends GCommon
{
    /**
     *  Binds this tracker to the specified session.
     */
    public void start(Session api);

    /**
     *  Stops the tracker.
     */
    public void stop();

    /**
     * Sets whether the tracker is active.
     *
     * @param active Active state.
     */
    public void setActive(boolean active);
}

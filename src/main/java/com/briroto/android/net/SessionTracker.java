package com.briroto.android.net;

import com.briroto.android.api.Visibility;

/**
 * Tracks the session's visibility, bracketed by start and stop.
 */
public interface SessionTracker
    extends Visibility
{
    /**
     * @param session The application context.
     */
    public void start(AppContext session);

    public void stop();

    /**
     * @param active New state.
     */
    public void setActive(boolean active);
}

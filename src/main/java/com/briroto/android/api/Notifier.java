package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A notifier object receives events.
 */
public interface Notifier extends GCommon {
    /**
     * Send callback to the object
     *
     * @param sender sender of the event.
     * @param event event to send
     * @param id specific id to post
     * @param extra extra data
     */
    public void dispatchEvent(Session sender, int event, int id, Object extra);
}

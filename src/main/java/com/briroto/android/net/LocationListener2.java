package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

/**
 * Watches session events until a location becomes available, then tells the tracker. The tracker
 * removes this listener itself.
 */
class LocationListener2 implements Notifier
{
    public LocationListener2(DestinationTracker tracker)
    {
        m_tracker = tracker;
    }

    public void dispatchEvent(Session session, int eventCategory, int eventType, Object object)
    {
        if (1 != eventCategory)
        {
            return;
        }

        // Only bit 0x400 of the category 1 events is acted on.
        if (0 != (eventType & 0x400))
        {
            // Let the tracker know that the location available
            DiagLog.log(3, "[LocationListener.eventsOccurred] Location acquired");
            m_tracker.onLocationAcquired();
        }
    }

    private DestinationTracker m_tracker;
}

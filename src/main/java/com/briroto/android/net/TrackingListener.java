/*
 * Empties one location ticket's pending locations when event 65538 arrives with bit 0x2000 set in
 * extra.
 */
package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

class TrackingListener implements Notifier
{
    public TrackingListener(LocationTicket locState)
    {
        m_trackingState = locState;
    }

    public void dispatchEvent(Session session, int event, int extra, Object data)
    {
        if (65538 == event)
        {
            // mergeGroup and deleteGroup send extra 32 or 64, which leave the list untouched.
            if (0 != (extra & 0x2000))
            {
                // clear location stack
                m_trackingState.getPendingLocations().clear();
            }
        }
    }

    private LocationTicket m_trackingState;
}

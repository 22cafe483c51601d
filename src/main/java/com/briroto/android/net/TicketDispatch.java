/*
 * Callback for a task that hands a ticket to a session. On completion it attaches the lite object
 * to the ticket under a fixed key and adds the ticket. On cancellation it sends an event to the
 * lite object the session holds under that same key. Both paths drop the lite object and session
 * references afterwards.
 */
package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.TaskCallback;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GTicketLite;

class TicketDispatch implements TaskCallback
{
    public TicketDispatch(GTicketLite org, Session session, Ticket ticket)
    {
        _org = org;
        _session = session;
        _callback = ticket;
    }

    public void onComplete()
    {
        // Hand the ticket to the session and undo the context if it is refused
        _callback.setValue(281474976714753L, _org);
        if  (!_session.addTicket(_callback))
        {
            _callback.removeValue(281474976714753L);
        }

        // Clean up references
        _org = null;
        _session = null;
    }

    public void onCancelled()
    {
        // Notify the listener of the cancellation
        dispatchEvent(_org, _session);
        // Clean up references
        _org = null;
        _session = null;
    }

    public static void dispatchEvent(GTicketLite ticket, Session session)
    {
        // Returns silently when the session or the object stored on it is missing.
        if  (null == session)
        {
            return;
        }

        GBrirotoLite briroto = (GBrirotoLite)session.getValue(281474976714753L);
        if  (null == briroto)
        {
            return;
        }

        briroto.eventsOccurred(briroto, 1024, ticket, null);
    }

    private GTicketLite _org;
    private Session _session;
    private Ticket   _callback;
}

package com.briroto.android.net;

import com.briroto.android.hal.TaskCallback;
import com.briroto.android.lite.GTicketLite;

/**
 * Callback object that dispatches cancellation notification on cancellation
 * and clears references on either of the termination conditions
 */
class TicketCancelCallback implements TaskCallback
{
    public TicketCancelCallback(GTicketLite ticket, com.briroto.android.api.Session session)
    {
        // Assign parameters
        this.ticket = ticket;
        this.listener = session;
    }

    /**
     * Task Completion callback
     */
    public void onComplete()
    {
        // Clear references
        ticket = null;
        listener = null;
    }

    /**
     * Task cancellation callback
     */
    public void onCancelled()
    {
        // Dispatch event and clear
        TicketDispatch.dispatchEvent(ticket, listener);

        // Clear references
        ticket = null;
        listener = null;
    }

    // Values to dispatch on either termination condition
    private GTicketLite ticket;
    private com.briroto.android.api.Session listener;
}

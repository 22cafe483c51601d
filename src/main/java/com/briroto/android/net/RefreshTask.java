/*
 * Runnable that calls refreshIfStarted on its ticket each time it runs, so the ticket decides
 * whether a refresh happens.
 */
package com.briroto.android.net;

class RefreshTask implements Runnable
{
    public RefreshTask(Ticket2 ticket)
    {
        this.ticket = ticket;
    }

    @Override
    public void run()
    {
        ticket.refreshIfStarted();
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    private Ticket2 ticket;
}

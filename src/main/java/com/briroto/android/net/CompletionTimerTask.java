/*
 * Runnable that logs at level 1 and then calls fireCompletion on the stored ticket whenever a
 * scheduler runs it.
 */
package com.briroto.android.net;

class CompletionTimerTask implements Runnable
{
    public CompletionTimerTask(Ticket2 owner, Ticket2 ticket)
    {
        this.owner = owner;
        this.ticket = ticket;
    }

    @Override
    public void run()
    {
        DiagLog.log(1, "[Ticket.CompletionTimer.run] Fired");
        this.ticket.fireCompletion();
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    final Ticket2 owner;
    private Ticket2 ticket;
}

/*
 * Runnable that logs at level 1 and then calls completeExpireTimer on the stored ticket whenever a
 * scheduler runs it.
 */
package com.briroto.android.net;

class ExpireTimerTask implements Runnable
{
    public ExpireTimerTask(Ticket2 owner, Ticket2 ticket)
    {
        this.owner = owner;
        this.ticket = ticket;
    }

    @Override
    public void run()
    {
        DiagLog.log(1, "[Ticket.ExpireTimer.run] Fired");
        this.ticket.completeExpireTimer();
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    private Ticket2 ticket;
    final Ticket2 owner;
}

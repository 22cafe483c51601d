package com.briroto.android.net;

/*package*/ class FlushTask implements Runnable
{
    private TicketStatus handler;

    public FlushTask(TicketStatus tst)
    {
        handler = tst;
    }

    public void run()
    {
        handler.doPost();
    }
}

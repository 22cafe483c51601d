package com.briroto.android.net;

/*package*/ class RemoveRequestTask implements Runnable
{
    private TicketStatus handler;
    private TransferTask request;

    public RemoveRequestTask(TicketStatus tst, TransferTask post)
    {
        handler = tst;
        request = post;
    }

    public void run()
    {
        handler.removeRequest(request);
    }
}

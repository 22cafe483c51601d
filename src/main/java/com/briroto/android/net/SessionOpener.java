package com.briroto.android.net;

import com.briroto.android.api.Filter2;
import com.briroto.android.api.Switchable;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

class SessionOpener implements Filter2
{
    public SessionOpener(String inviteId)
    {
        server = InviteUrlParser.toApiHost(inviteId);
        scheduler = HalFactory.createScheduler();
    }

    /**
     * Returns false when there is no server or a request is already in flight; otherwise the
     * request is queued and true is returned.
     */
    public boolean accept(Switchable failHandler)
    {
        if (server == null)
        {
            return false;
        }

        // Verify not already running.
        if (task != null)
        {
            return false;
        }

        // Verify we have all our parameters before trying to open.
        if (server == null)
        {
            return false;
        }

        // Create handler and send request.
        queue = new TaskRunner(scheduler);
        queue.start(1);
        queue.setActive(true);
        task = new TriggerSyncRequest(Helpers.wrap(this), failHandler);
        queue.addTask(task);
        return true;
    }

    /**
     * Clears the task first so that accept() may run again, then shuts down and drops the queue
     * before telling the listener.
     */
    final void onPingResult(boolean fmActive, Switchable switchable)
    {
        // Local cleanup.
        task = null;
        // Shutting the queue down cleans up a scheduled retry, which reports here again.
        TaskQueue stopping = queue;
        queue = null;
        if (null != stopping)
        {
            stopping.shutdown(true);
        }

        // Pass the result on to the listener.
        if (switchable != null)
        {
            switchable.setEnabled(fmActive);
        }
    }

    /**
     * Server to use in open transaction.
     */
    String server;

    /**
     * Request currently being processed.
     */
    private StateTask task;

    /**
     * Queue that runs the request.
     */
    private TaskQueue queue;

    /**
     * Scheduler used by the queue.
     */
    private GScheduler scheduler;
}

package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Listenable;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.TaskListener;

class SmsSyncCallback implements TaskListener
{
    public SmsSyncCallback(
        MessageCenter owner,
        AppContext host,
        Listenable callback)
    {
        // Assign parameters
        this.owner = owner;
        this.host = host;
        this.callback = callback;
    }

    public void onTaskComplete(GCommon context, long result)
    {
        // Save timestamp?
        TicketSession scope = host.getTicketSession();
        // Only a newer timestamp is saved, so the stored sync point never moves backwards.
        if (result > scope.getStore().getLong(Helpers.createString("g.smsTs")))
        {
            // Assign latest timestamp
            scope.getStore().put(Helpers.createString("g.smsTs"), result);
            scope.save();
        }
    }

    public void onResult(boolean success, long timestamp, String sender, String message)
    {
        // Do not propagate if stopped
        if (!host.isStarted())
        {
            // Done
            return;
        }

        // Dispatch the received message
        MessageRecord record = new MessageRecord(success, timestamp,
                                                 sender, message);
        // The raw record is dispatched to listeners before the message goes to the host.
        callback.dispatchEvent(host, 65543,
                               1, record);
                               
        // Create a ticket entry for the sender
        TicketEntry entry = (TicketEntry) BrirotoFactory.createInvite(
                    0, null, sender);

        // Set timestamp
        if (null != entry)
        {
            entry.setCreatedTime(timestamp);
        }

        // Pass the message on to the host
        host.decodeInvite(message, 1, entry);
    }

    final MessageCenter owner;
    private AppContext host;
    private Listenable callback;
}

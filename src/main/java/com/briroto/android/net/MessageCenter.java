package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Alarm;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Handles receiving Briroto messages from SMS.
 */
class MessageCenter implements TicketSyncer
{
    public MessageCenter()
    {
        // Create listener list
        listeners = new CommonSink(Helpers.createString("MessageCenter"));
    }

    /**
     * Setup root object
     * @param context host
     */
    public void start(AppContext context)
    {
        // Assign parameters
        host = context;

        // Prepare sms synchronization if enabled
        if (host.isSmsEnabled())
        {
            // Get previous message check timestamp, limited to the last 52 hours.
            TicketSession scope = host.getTicketSession();
            long prev = scope.getStore().getLong(Helpers.createString("g.smsTs"));
            // The stored timestamp is raised to at most 52 hours back: 52 * 3600 * 1000 =
            // 187,200,000 ms.
            prev = Math.max(prev, host.getTime() - 187200000L);

            // Schedule the SMS sync from that timestamp
            smsSync = HalFactory.createAlarm(host.getContext().getContext());
            smsSync.schedule(prev, new SmsSyncCallback(this, host, Helpers.wrap(this)));
        }
    }

    /**
     * Tear down root object
     */
    public void stop()
    {
        // Stop SMS message sync timer
        if (null != smsSync)
        {
            // host is cleared here but smsSync is kept, so a second stop calls stop on the same
            // alarm again.
            smsSync.stop();
        }

        // Clean up
        host = null;
    }


    //--------------------------
    // ListenerListBase
    //--------------------------
    public boolean addListener(Notifier listener)
    {
        return listeners.addListener(listener);
    }

    public boolean removeListener(Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    //--------------------------
    // Notifier
    //--------------------------
    public void dispatchEvent(com.briroto.android.api.Session s, int id, int e, Object extra)
    {
        // Dispatch to listeners
        listeners.dispatchEvent(Helpers.wrap(this), s, id, e, extra);
    }

    //-------------------------
    // Listenable
    //-------------------------
    public boolean hasValue(long id)
    {
        return listeners.hasValue(id);
    }

    public void setValue(long id, Object callback)
    {
        listeners.setValue(id, callback);
    }

    public Object getValue(long id)
    {
        return listeners.getValue(id);
    }

    public void removeValue(long id)
    {
        listeners.removeValue(id);
    }

    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    public void copyValuesFrom(Listenable callback)
    {
        listeners.copyValuesFrom(callback);
    }

    // Listener list
    private CommonSink listeners = null;

    // Current host
    private AppContext host;

    // Timer to use to poll for sms messages to be processed
    private Alarm smsSync;
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;

/**
 * Collects contact fields and registers recipients for a session.
 */
public interface ContactSink
    extends GCommon
{
    //-------------------------------------
    // General

    /**
     * @param session Session to observe.
     */
    public void start(Session session);

    public void stop();

    //-------------------------------------
    // Utility

    public void setId(String id);

    public void setField(String key, String value, String type);

    public void setValue(String key, GValue value);

    public void register(Ticket recipient, String callId, String platformId, String name);

    public void registerValue(Ticket recipient, String key, GValue value);
}

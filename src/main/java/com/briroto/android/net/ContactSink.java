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

    public void logMessage(String message);

    public void logPair(String category, String key, String value);

    public void logValue(String category, GValue value);

    public void logTicketPair(Ticket ticket, String category, String key, String value);

    public void logTicketValue(Ticket ticket, String category, GValue value);

    /**
     * Builds one diagnostics entry: {t, pid, n, v}.
     */
    public GValue createEntry(long time, long pid, String name, GValue value);
}

package com.briroto.android.command;

import com.briroto.android.core.GCommon;

/**
 * The id is the key under which TicketProvider stores the session.
 */
public interface Session extends GCommon
{
    void setKey(String key);
    String getId();

    void setTimestamp(long time);
    long getTimestamp();

    void setHandlers(Registry handlers);
    Registry getHandlers();

    void setSource(String source);
    String getKey();
}

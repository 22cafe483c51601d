package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * MessageItem interface.
 */
public interface MessageItem extends GCommon
{
    /**
     * Read-only message fields.
     */
    public boolean isRead();
    public long getTime();
    public String getAddress();
    public String getText();
}

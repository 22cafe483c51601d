package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  A listener to receive messages.
 */
public interface TextReceiver extends GCommon
{
    /**
     * Handle a received text message.
     * @param msg Message received.
     */
    void onMessageReceived(String msg);
}

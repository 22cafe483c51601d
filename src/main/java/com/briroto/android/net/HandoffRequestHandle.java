package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * The handle a caller keeps to steer a running request: its callback, message id and cancellation.
 */
public interface HandoffRequestHandle extends GCommon
{
    /**
     * Set the callback for this request.
     *
     * @param callback The callback to notify.
     */
    public void setCallback(ShareCallback callback);

    /**
     * Specify an ID for the message.
     *
     * @param messageId The ID to set.
     */
    public boolean setMessageId(String messageId);

    /**
     * Cancel the request.
     */
    public void cancel();
}

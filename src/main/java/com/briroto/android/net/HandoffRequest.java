package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * One outgoing message request. The listener is set on it, it sends a key or a login, and it is
 * bracketed by setContext and stop.
 */
public interface HandoffRequest
    extends GCommon
{
    /**
     * Initialize the request.
     *
     * @param session Current application context.
     */
    public void setContext(AppContext session);

    /**
     * Stop the request.
     */
    public void stop();

    /**
     * Set the callback for this request.
     *
     * @param callback The callback to notify.
     */
    public void setListener(TicketCallback callback);

    /**
     * Specify an ID for the message.
     *
     * @param msgId The ID to set.
     */
    public boolean send(String msgId);

    /**
     * Set the data for the message.
     *
     * @param recipientName The name of the recipient.
     * @param recipientDest The destination address for the recipient.
     * @param body The data to send.
     */
    public boolean sendLogin(String recipientName, String recipientDest, String body);

    /**
     * Cancel the request.
     */
    public void cancel();
}

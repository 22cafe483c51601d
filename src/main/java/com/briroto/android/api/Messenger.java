package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A message sending interface.
 *
 */
public interface Messenger extends GCommon
{
    /**
     * Attempt to connect.
     *
     * @param address address to connect to
     */
    public void connect(String address);

    /**
     * Terminate a pending connection attempt.
     */
    public void disconnect();

    /**
     * Determines if this messenger is connected.
     *
     * @return true if connected, false otherwise
     */
    public boolean isConnected();

    /**
     * Send a message to the given recipient.
     */
    public void send(String from, String to, String subject, String body);

    /**
     * Stops sending.
     */
    public void stopSending();

    /**
     * Indicate whether or not we are in the process of actively sending something.
     *
     * @return true if we are sending, false otherwise.
     */
    public boolean isSending();

    /**
     * Adds the address to our queue of recipients.
     *
     * @param recipient address to which payload should be addressed.
     */
    public void addRecipient(String recipient);

    /**
     * Clear the recipient queue.
     */
    public void clearRecipients();

    /**
     * Gets whether or not the messenger is ready.
     *
     * @return availability
     */
    public boolean isReady();

}

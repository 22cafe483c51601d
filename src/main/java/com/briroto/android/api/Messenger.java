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
    public void setFacebookToken(String address);

    /**
     * Terminate a pending connection attempt.
     */
    public void clearFacebookToken();

    /**
     * Determines if this messenger is connected.
     *
     * @return true if connected, false otherwise
     */
    public boolean hasFacebookToken();

    /**
     * Send a message to the given recipient.
     */
    public void setTwitterKeys(String from, String to, String subject, String body);

    /**
     * Stops sending.
     */
    public void clearTwitterKeys();

    /**
     * Indicate whether or not we are in the process of actively sending something.
     *
     * @return true if we are sending, false otherwise.
     */
    public boolean hasTwitterKeys();

    /**
     * Adds the address to our queue of recipients.
     *
     * @param recipient address to which payload should be addressed.
     */
    public void setEvernoteToken(String recipient);

    /**
     * Clear the recipient queue.
     */
    public void clearEvernoteToken();

    /**
     * Gets whether or not the messenger is ready.
     *
     * @return availability
     */
    public boolean hasEvernoteToken();

}

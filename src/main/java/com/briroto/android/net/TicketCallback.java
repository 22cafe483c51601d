package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.api.Contact;

/**
 * Callback for the progress and outcome of a ticket request.
 */
public interface TicketCallback
    extends GCommon
{
    public void onSuccess(String name, String value);

    /**
     * cachedItem may carry the contact tied to the result.
     */
    public void onFailure(boolean success, int errCode, Contact cachedItem);

    public void setAccessToken(String newId, long msgExt);

    public void reportError(int length, Contact contact);
}

package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

/**
 * Appends data to tickets. The JSON body is built lazily, and the reply is read as a status.
 */
class TicketAppendRequest extends BaseRequest
{
    /**
     *  Creates a request that appends data to tickets.
     */
    public TicketAppendRequest(AppContext session, String ids, GValue data)
    {
        // Make sure we maintain the key.
        mSession = session;
        mTicketIds = ids;
        mTicketData = data;

        // Default to ok response.
        mResponse = new ResponseStatusHandler();
        // The parser and mResponse must always point to the same handler.
        parser = mResponse;
    }

    /**
     *  Appends ticket ids to the URI configuration.
     */
    public boolean appendPath(StringBuilder url)
    {
        // Add the service segment.
        url.append("tickets/append_data");

        // Only add the ids parameter when there are ids.
        boolean added = !Helpers.isEmpty(mTicketIds);
        // Without ids the URL has no query string, and the caller sees false.
        if (added)
        {
            // Add the ids to the URL.
            url.append("?ids=");
            url.append(mTicketIds);
        }
        return added;
    }

    /**
     * {@inheritDoc}
     */
    public int getRequestType()
    {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    public String getUrl()
    {
        // Reuse the cached value if already built.
        if (!Helpers.isEmpty(mSource))
        {
            return mSource;
        }

        // Serialize the ticket data.
        mSource = JsonUtils.toJsonStringSized(mTicketData, mTicketData.size() * 128);

        return mSource;
    }


    public boolean handleResponse() {
        // An "ok" reply sets flag 0x1000 on the ticket status. This assumes the label has been
        // parsed and is not null.
        if( mResponse.label.equals("ok") ) {
            mSession.getTicketStatus().addFlags( 0x1000 );
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void cancel()
    {
        // Clear out parsers.
        mResponse = new ResponseStatusHandler();
        parser = mResponse;
    }

    // Core objects.
    protected AppContext mSession;
    protected ResponseStatusHandler mResponse;
    protected GValue mTicketData;
    protected String mTicketIds;
    private String mSource;
}

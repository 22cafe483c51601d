/*
 * Builds an HTTPS POST that asks the server for a snapshot of one invite. The constructor copies
 * the session id, the secure flag and the access token from the session up front. onBeforeConnect
 * then composes the URL from the invite id, the session id and every entry in mArgs, and
 * serializes the optional callback value as the JSON body. It calls the base class before setting
 * the auth token.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

import java.util.Enumeration;

class InviteSnapshotRequest extends PostRequest
{
    /**
     *  Creates a snapshot on the server.
     */
    public InviteSnapshotRequest(AppContext session, AccountTicket group, String invite, GValue args, GValue callback)
    {
        // Initialize
        this.session = session;
        task = group;
        contentType = Helpers.staticString("application/json");
        mSessionKey = session.getSessionId();
        TicketStatus status = session.getTicketStatus();
        mPremium = status.isSecure();
        mSessionToken = status.getAccessToken();
        mInvite = invite;
        mArgs = args;
        mCallback = callback;
    }

    /**
     * {@inheritDoc}
     */
    public void onBeforeConnect()
    {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(AppConstants.getHttpsScheme());
        sb.append(AppConstants.getSnapshotHost());
        sb.append(AppConstants.getApiPathV2());
        sb.append("invites/");
        sb.append(mInvite);
        sb.append("/snapshot?");
        // The session id always comes first as src, so every later argument can be prefixed with
        // '&'.
        sb.append("src=");
        sb.append(Helpers.urlEncode(mSessionKey));
        String key = null;
        GValue value;
        Enumeration<String> keys = mArgs.getKeys();
        while (keys.hasMoreElements())
        {
            // Keys are appended as given with no URL encoding; only string values are encoded.
            key = keys.nextElement();
            value = mArgs.getObject(key);
            sb.append('&');
            sb.append(key);
            sb.append('=');
            // The value's type code picks the getter used to write it; a code that matches no case
            // leaves "key=" with an empty value.
            switch(value.getType())
            {
                case 32:
                {
                    sb.append(Helpers.urlEncode(value.getString()));
                    break;
                }
                case 16:
                {
                    sb.append(value.getBoolean() ? "true" : "false");
                    break;
                }
                case 8:
                {
                    sb.append(value.getLong());
                    break;
                }
                case 4:
                {
                    sb.append(value.getDouble());
                    break;
                }
            }
        }
        url = sb.toString();

        // Attach the JSON body if one was given.
        if (null != mCallback)
        {
            // Without a callback, postBody keeps whatever value it already had.
            postBody = JsonUtils.toJsonString(mCallback);
        }

        // Call up.
        super.onBeforeConnect();

        // Add session token, once the call above has opened the connection.
        setAuthToken(mSessionToken);
    }

    // Core objects.
    private boolean mPremium;
    private String mSessionKey;
    private String mSessionToken;
    private String mInvite;
    private GValue mArgs;
    private GValue mCallback;
}

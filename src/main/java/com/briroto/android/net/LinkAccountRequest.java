/*
 * Sends a request that links an account of one type, and applies the server's answer to the shared
 * account list. The path ends in the URL-encoded account type plus "/link", with "?force=true"
 * added when forceLink is set. getUrl returns the link options serialized as JSON, cached after
 * the first non-empty result. handleResponse either passes the parsed account to
 * PlaceManager.applyState, or builds an unlinked entry that carries an ApiError and passes it to
 * onUnlinked.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

@SuppressWarnings("FieldCanBeLocal")
class LinkAccountRequest extends BaseRequest
{
    protected AppContext session;
    protected LinkAccountResponse response;
    protected String cachedUrl;
    protected String accountType;
    protected GValue linkOptions;
    protected ContactEntry2 linkedAccount;
    protected boolean forceLink;

    /**
     * linkedAccount must be non-null, since its type is read here and becomes the path segment.
     */
    public LinkAccountRequest(AppContext session, ContactEntry2 linkedAccount, GValue linkOptions, boolean forceLink)
    {
        this.session = session;
        this.linkedAccount = linkedAccount;
        this.accountType = linkedAccount.getType();
        this.linkOptions = linkOptions;
        this.forceLink = forceLink;
        this.response = new LinkAccountResponse();
        // Points the base class at the same object so that getResult, getError and getTime read
        // what this response parsed.
        parser = response;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        boolean needParam = false;
        sb.append("users/self/linked_accounts/");
        sb.append(Helpers.urlEncode(accountType));
        sb.append("/link");
        // Returning true tells appendUrl that a '?' is already present, so the warnings parameter
        // is joined with '&', as in "users/self/linked_accounts/x/link?force=true&warnings=true".
        if (this.forceLink)
        {
            // Append forced value
            needParam = true;
            sb.append("?force=true");
        }

        return needParam;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getUrl()
    {
        // An empty or missing cached string is treated as not yet computed, so an empty
        // serialization is rebuilt on every call.
        if (!Helpers.isEmpty(cachedUrl))
        {
            return cachedUrl;
        }
        cachedUrl = JsonUtils.toJsonString(linkOptions);
        return cachedUrl;
    }

    @Override
    public boolean handleResponse()
    {
        PlaceManager manager = session.getPlaceManager();
        // Success needs both a result of "ok" and an account object parsed from the body. An "ok"
        // result with no account falls through to the failure path.
        if (response.label.equals("ok") && response.linkedAccount != null)
        {
            // Accept provided state
            manager.applyState(linkedAccount, response.linkedAccount);
            return true;
        }

        // A failure response marks the account as unlinked
        ContactEntry2 result = new LinkedAccount(linkedAccount.getType());
        // The new entry carries state 3. mergeFrom copies any non-zero state, so this state
        // replaces the tracked entry's state.
        result.setState(3);

        // Was an error detected?
        if (response.code.equals("invalid_argument"))
        {
            result.setUser(new ApiError(2, response.code, response.token));
        }
        else if (response.code.equals("existing_link"))
        {
            result.setUser(new ApiError(6, response.code, response.token));
        }
        else if (response.code.equals("link_mismatch"))
        {
            result.setUser(new ApiError(5, response.code, response.token));
        }
        else if (response.code.equals("link_failed"))
        {
            result.setUser(new ApiError(4, response.code, response.token));
        }
        else
        {
            result.setUser(new ApiError(1, response.code, response.token));
        }

        // Update entry with proper error information
        manager.onUnlinked(linkedAccount, result);
        return false;
    }

    @Override
    public void cancel()
    {
        // Replaces the parser so that values parsed before the cancel are dropped. The new
        // instance has no target until attachListener is called again.
        response = new LinkAccountResponse();
        parser = response;
    }
}

/*
 * Asks the server to refresh one linked account, named by its type, and reports the outcome to the
 * place manager. An "ok" reply that carries an account passes that account to onPending and
 * returns true. Otherwise a new account of the same type in an error state, carrying an ApiError
 * built from the response code and token, goes to onRefreshed and false is returned.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class LinkRefreshRequest extends LinkAccountRequest
{
    public LinkRefreshRequest(AppContext session, ContactEntry2 entry, GValue value)
    {
        super(session, entry, value, false);
    }

    @Override
    public boolean appendPath(StringBuilder urlBuffer)
    {
        urlBuffer.append("users/self/linked_accounts/");
        // For example, type x gives users/self/linked_accounts/x/refresh.
        urlBuffer.append(Helpers.urlEncode(accountType));
        urlBuffer.append("/refresh");
        return false;
    }

    @Override
    public int getRequestType()
    {
        return(2);
    }

    @Override
    public boolean handleResponse()
    {
        PlaceManager man = session.getPlaceManager();

        // Both an "ok" label and a returned account are required; "ok" without an account falls
        // into the error path.
        if (response.label.equals("ok") && (response.linkedAccount != null)) {
            man.onPending(linkedAccount, response.linkedAccount);
            return true;
        }

        // set up a replacement account that carries the error
        ContactEntry2 newEntry = new LinkedAccount(linkedAccount.getType());
        newEntry.setState(2);

        // map the error code to an error type
        if (response.code.equals("invalid_argument")) {
            newEntry.setUser(new ApiError(2, response.code, response.token));
        } else if (response.code.equals("not_linked")) {
            // Only not_linked also changes the state, from 2 to 5.
            newEntry.setState(5);
            newEntry.setUser(new ApiError(7, response.code, response.token));
        } else if (response.code.equals("link_mismatch")) {
            newEntry.setUser(new ApiError(5, response.code, response.token));
        } else if (response.code.equals("link_failed")) {
            newEntry.setUser(new ApiError(4, response.code, response.token));
        } else {
            // Any unrecognized code maps to error type 1.
            newEntry.setUser(new ApiError(1, response.code, response.token));
        }

        man.onRefreshed(linkedAccount, newEntry);
        return false;
    }
}

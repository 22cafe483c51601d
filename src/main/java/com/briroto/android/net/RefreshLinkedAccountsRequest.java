/*
 * Fetches the full list of linked accounts and hands the result to the PlaceManager. The path has
 * no parameters. On an "ok" result with a parsed item list, replaceAccounts merges the list into
 * the tracked accounts. Otherwise an ApiError of type 1, carrying the parsed error and detail, is
 * reported through notifyAccountsChanged.
 */
package com.briroto.android.net;

class RefreshLinkedAccountsRequest extends BaseRequest
{
    private AppContext session;
    private ResponseParser response;

    public RefreshLinkedAccountsRequest(AppContext session)
    {
        this.session = session;
        this.response = new ResponseParser();
        parser = response;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Implementation Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("users/self/linked_accounts");
        // Returning false makes appendUrl start the query string with '?' if it adds the warnings
        // parameter.
        return false;
    }

    @Override
    public boolean handleResponse()
    {
        PlaceManager manager = session.getPlaceManager();
        // An "ok" result without a parsed list is treated as a failure.
        if (response.label.equals("ok") && (null != response.items))
        {
            // Accept provided state
            manager.replaceAccounts(response.items);
            return true;
        }

        // Failed for whatever reason
        manager.notifyAccountsChanged(new ApiError(1, response.code, response.token));
        return false;
    }

    @Override
    public void cancel()
    {
        // Replaces the parser so that partial results are dropped. attachListener must run again
        // before the new parser gets a target.
        response = new ResponseParser();
        parser = response;
    }
}

package com.briroto.android.net;

/**
 * Supplies the search path; false means no query string has been started, so the first parameter
 * uses '?'.
 */
class PlaceSearchPath extends BaseRequest
{
    public boolean appendPath(StringBuilder builder)
    {
        builder.append("/places/search");
        return false;
    }

    public boolean needsAgentHeader()
    {
        return true;
    }

    public void cancel()
    {
    }

    /**
     * Only the path is used (by PlaceSearchRequest, which reads the reply itself), so there is no
     * response of its own to handle.
     */
    public boolean handleResponse()
    {
        return false;
    }
}

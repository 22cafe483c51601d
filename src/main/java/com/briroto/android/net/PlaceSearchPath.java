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

    public boolean isCacheable()
    {
        return true;
    }

    public void cancel()
    {
    }
}

/*
 * Base for request handlers bound to one URI scheme: a request matches when its scheme equals the
 * configured one, and stopping does nothing.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

abstract class SchemeHandler implements RequestHandler
{
    /**
     *  Configures scheme handler.
     */
    protected void setScheme(String scheme)
    {
        // Must be called before matchesScheme is used, because mScheme is null until then.
        mScheme = scheme;
    }

    /**
     * {@inheritDoc}
     */
    public boolean matchesScheme(ParsedUri request)
    {
        return Helpers.safeEquals(mScheme, request.getScheme());
    }

    /**
     * {@inheritDoc}
     */
    public void stop()
    {
    }

    // Core properties.
    private String mScheme;
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Handles or resolves a parsed URI.
 */
public interface RequestHandler
    extends GCommon
{
    /**
     * @param uri The item to process.
     */
    public boolean matchesScheme(ParsedUri uri);

    /**
     * @param argument The item to resolve.
     * @return The resulting object, if any.
     */
    public GCommon resolve(ParsedUri argument);

    /**
     * Stop the handler.
     */
    public void stop();
}

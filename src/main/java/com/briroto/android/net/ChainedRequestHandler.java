package com.briroto.android.net;

/**
 * A handler that passes requests on to the handlers added to it.
 */
public interface ChainedRequestHandler
    extends RequestHandler
{
    /**
     * @param handler The handler to add.
     */
    public void addHandler(RequestHandler handler);
}

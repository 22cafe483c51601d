/*
 * Sends a parsed URI to the first registered handler whose scheme matches, trying handlers in the
 * order they were added, and stops every handler when the router stops. It never matches a scheme
 * itself, so a router placed inside another router is never selected by scheme.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

class SchemeRouter implements ChainedRequestHandler
{
    /**
     *  Default constructor.
     */
    public SchemeRouter()
    {
        mHandlers = new GVector<RequestHandler>();
    }

    /**
     * {@inheritDoc}
     */
    public boolean matchesScheme(ParsedUri request)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public GCommon resolve(ParsedUri request)
    {
        RequestHandler handler;
        int ii = 0;
        int size = mHandlers.size();
        for (ii=0; ii<size; ++ii)
        {
            handler = mHandlers.elementAt(ii);
            if (handler.matchesScheme(request))
            {
                try
                {
                    // Only the first match is tried. If it throws, the exception is logged and
                    // null is returned without trying later handlers.
                    return handler.resolve(request);
                }
                catch (Exception ex)
                {
                    DiagLog.logThrowable(ex, false);
                    return null;
                }
            }
        }
        // Null here means that no handler's scheme matched.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void stop()
    {
        RequestHandler handler;
        int ii = 0;
        int size = mHandlers.size();
        for (ii=0; ii<size; ++ii)
        {
            handler = mHandlers.elementAt(ii);
            handler.stop();
        }
    }

    /**
     *  Adds a handler to router.
     */
    public void addHandler(RequestHandler handler)
    {
        mHandlers.addElement(handler);
    }

    // List of handlers.
    private GVector<RequestHandler> mHandlers;
}

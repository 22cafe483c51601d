/*
 * Builds request URLs and holds the response parser shared by the request types. buildUrl and
 * appendUrl join an optional scheme and domain, the subclass's own path from appendPath, and a
 * warnings parameter when the diagnostic level is 2 or lower. Each subclass must assign parser in
 * its constructor, because attachListener and every result getter read from it. The remaining
 * TransferTask methods return defaults that subclasses override when they need to.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonListener;
import com.briroto.android.json.JsonTarget;

/**
 * Briroto-specific HTTP operation.  This class makes certain assumptions around
 * what data should be present in the HTTP request, and how to process its response.
 */
abstract class BaseRequest implements TransferTask
{
    public static final int MICROS_PER_SECOND = 1000000;
    public static final int PERCENT_SCALE = 100;

    public static final int MAX_RETRIES = 8;

    public static final int MAX_ID_VALUE = 0x0FFFFFFF;

    /**
     * Receives the parsed result, time, error and error detail. Subclasses assign it in their
     * constructor and replace it in cancel; the getters below read whichever instance is current.
     */
    public RequestState parser;

    public static String buildUrl(boolean https, String id, TransferTask req)
    {
        // The builder starts with room for 256 characters. A longer URL still works, because
        // StringBuilder grows as needed.
        StringBuilder result = new StringBuilder(256);

        appendUrl(result, https, id, req);

        return result.toString();
    }

    /**
     * Returns whether a query string has already been started, so a caller can choose '&' or '?'
     * for any further parameters. When id is null, no scheme or domain is written and only the
     * path is appended. For example, a path that reports no parameter, at level 2, gives
     * "path?warnings=true" and returns true.
     */
    public static boolean appendUrl(StringBuilder sb, boolean https, String id, TransferTask req)
    {
        // Append domain
        if (null != id)
        {
            sb.append((https ? AppConstants.getHttpsScheme() : AppConstants.getHttpScheme()));
            sb.append(id);
        }

        // Let the request append its path and parameters
        boolean paramAdded = req.appendPath(sb);

        // Request warnings when logging at level 2 or below
        if (DiagLog.getLevel() <= 2)
        {
            sb.append(paramAdded ? '&' : '?');
            sb.append("warnings=true");
            paramAdded = true;
        }
        return paramAdded;
    }

    @Override
    public boolean needsAgentHeader()
    {
        return false;
    }

    @Override
    public String getUrl()
    {
        return null;
    }

    @Override
    public int getRequestType()
    {
        return 0;
    }

    @Override
    public JsonListener attachListener(JsonTarget listener)
    {
        // The parser keeps the target so that it can push nested listeners onto it and later pop
        // itself off.
        parser.target = listener;
        return parser;
    }

    @Override
    public boolean shouldProcess(boolean isAuthenticated, int displayId)
    {
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Internal Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public long getTime()
    {
        return parser.timestamp;
    }

    public String getResult()
    {
        return parser.label;
    }

    public String getError()
    {
        return parser.code;
    }

    public String getErrorDetail()
    {
        return parser.token;
    }
}

/*
 * Builds the request path for appending diagnostics to tickets, adding the ticket ids as a query
 * parameter only when there are any.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class AppendDiagnosticsRequest extends TicketAppendRequest
{
    public AppendDiagnosticsRequest(AppContext session, String id, GValue v)
    {
        super(session, id, v);
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("tickets/append_diagnostics");

        // The result tells the caller whether a query string was started.
        boolean append = !Helpers.isEmpty(mTicketIds);
        if (append) {
            sb.append("?ids=");
            sb.append(mTicketIds);
        }

        return append;
    }
}

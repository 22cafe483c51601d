/*
 * Builds a request that uploads a batch of location fixes for a ticket. appendPath supplies the
 * query and getUrl builds and caches a compact, delta-encoded array body. The InvitesResponse
 * installed as the parser receives the reply, and handleResponse then applies it. The constructor
 * snapshots session settings (sync time, sibling restore, speed sharing), so later changes to the
 * session do not alter a request already built. cancel drops the cached body and the parser state,
 * so the next getUrl call rebuilds the body and a fresh response object is filled.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class AppendLocationRequest extends BaseRequest
{
    public AppendLocationRequest(AppContext session, TicketInternal ticket, GList<GLocation> locations)
    {
        _session = session;
        // A missing ticket leaves the id null, and appendPath then omits the ids parameter.
        _ticketId = (null == ticket) ? null : ticket.getId();
        _locations = locations;
        _includeSiblings = _session.isRestoreEnabled();
        _sinceTime = _session.getTimeSource().getLastSyncTime(true);
        _sharingSpeed = _session.getConfig().isSharingSpeed();
        _cachedBody = null;
        _response = new InvitesResponse();
        // The same object is kept as _response and installed as the inherited parser, so what the
        // parser reads is exactly what handleResponse checks.
        parser = _response;
    }

    @Override
    public boolean appendPath(StringBuilder s)
    {
        s.append("tickets/append_location?since=");
        s.append(_sinceTime);
        // since is always sent, but expired=true is added only for a nonzero sync time; a time of
        // 0 yields just "since=0".
        if (0 != _sinceTime)
        {
            s.append("&expired=true");
        }

        if (!Helpers.isEmpty(_ticketId))
        {
            s.append("&ids=");
            s.append(_ticketId);
        }

        if (_includeSiblings)
        {
            s.append("&siblings=true");
        }

        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getUrl()
    {
        // Once built, the body is reused on every call until cancel clears it.
        if (!Helpers.isEmpty(_cachedBody))
        {
            return _cachedBody;
        }

        final int LOCATION_PROPERTIES = 8;
        long[] last = new long[LOCATION_PROPERTIES];
        long[] current = new long[LOCATION_PROPERTIES];

        for (int i = 0; i < LOCATION_PROPERTIES; ++i)
        {
            last[i] = 0L;
        }

        // Sentinel for a field the fix lacks; it is written as null inside a point, or dropped
        // when it is trailing.
        final long OMMITED_VALUE = 0xFFFFFFFL;

        // the total number of locations in the array, to determine the last one;
        // points between the first and the last are skipped if only the time changed
        int index = 0;
        int totalLocations = _locations.size();

        StringBuilder builder = new StringBuilder(100 * totalLocations);
        builder.append('[');

        for (Enumeration e = _locations.elements(); e.hasMoreElements(); )
        {
            int last_non_ommited = LOCATION_PROPERTIES - 1;

            GLocation location = (GLocation) e.nextElement();
            current[0] = location.getTime();
            // Latitude and longitude become millionths of a degree and speed becomes hundredths,
            // truncated toward zero; speed is sent only when speed sharing is on.
            current[1] = (long) (location.getLatitude() * 1E06);
            current[2] = (long) (location.getLongitude() * 1E06);
            current[3] = _sharingSpeed && location.hasSpeed() ? (long) (location.getSpeed() * 100.0F) : OMMITED_VALUE;
            current[4] = location.hasBearing() ? (long) (location.getBearing()) : OMMITED_VALUE;
            current[5] = location.hasAltitude() ? (long) (location.getAltitude()) : OMMITED_VALUE;
            current[6] = location.hasHorizontalAccuracy() ? (long) (location.getAccuracy()) : OMMITED_VALUE;
            current[7] = location.hasVerticalAccuracy() ? (long) (location.getVerticalAccuracy()) : OMMITED_VALUE;

            // true if we have any difference besides time
            boolean anyDifference = false;
            // Middle points are compared with the last point written, not the previous input, so a
            // run of fixes that differ only in time collapses to its first point.
            if ((0 == index) || (totalLocations - 1 == index))
            {
                // first and last must be always added
                anyDifference = true;
            }
            else
            {
                // can be omitted if no other change besides time
                for (int i = 1 ; i < current.length; ++i)
                {
                    if (last[i] != current[i])
                    {
                        anyDifference = true;
                        break;
                    }
                }
            }

            if (anyDifference)
            {
                // find the the last non omitted value, because we will end the array there
                for (int i = last_non_ommited; i >= 0; --i)
                {
                    if (OMMITED_VALUE == current[i])
                    {
                        --last_non_ommited;
                    }
                    else
                    {
                        break;
                    }
                }

                builder.append('[');
                for (int j = 0; j <= last_non_ommited; ++j)
                {
                    if (OMMITED_VALUE != current[j])
                    {
                        // Values are deltas from the last written point; last starts at zeros, so
                        // the first point comes out absolute, e.g. latitudes 47123456 then
                        // 47123500 are written as 47123456 then 44. After a null, the next value
                        // in that slot is written whole again.
                        if (OMMITED_VALUE != last[j])
                        {
                            builder.append(current[j] - last[j]);
                        }
                        else
                        {
                            builder.append(current[j]);
                        }
                    }
                    else
                    {
                        builder.append("null");
                    }
                    if (last_non_ommited != j)
                    {
                        builder.append(',');
                    }
                }
                builder.append(']');

                // The final input is always written, so no trailing comma appears; an empty list
                // yields "[]".
                if (index != totalLocations - 1)
                {
                    builder.append(',');
                }

                // Becomes the base for the next delta, sentinels included.
                for (int j = 0; j < last.length; ++j)
                {
                    last[j] = current[j];
                }
            }

            ++index;
        }

        builder.append(']');

        _cachedBody = builder.toString();
        return _cachedBody;
    }
    
    public boolean handleResponse()
    {
        // Only a result label of "ok" applies the response and sets the status flag; any other
        // label returns false and changes nothing.
        if (_response.label.equals("ok"))
        {
            InvitesRequest.applyResponse(_session, _response);
            _session.getTicketStatus().addFlags(2048);
            return true;
        }

        return false;
    }

    @Override
    public void cancel()
    {
        // Clear the cached body
        _cachedBody = null;
        
        // Clear parser states
        _response = new InvitesResponse();
        parser = _response;
    }

    private AppContext _session;
    private String _ticketId;
    private GList<GLocation> _locations;
    private boolean _includeSiblings;
    private long _sinceTime;
    private boolean _sharingSpeed;
    private String _cachedBody;
    private InvitesResponse _response;
}

package com.briroto.android.net;

import com.briroto.android.api.Route;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonToken;
import com.briroto.android.json.JsonTokenizer;

import java.util.Enumeration;

/**
 * Converts routes to and from a text form of comma-separated coordinate pairs, scaled by 1E6 and
 * stored as deltas from the previous point.
 */
class RouteCodec
{
    public static String encodePoints(Route route)
    {
        if (null == route)
        {
            return null;
        }

        int length = route.length();
        if (0 == length)
        {
            return null;
        }

        double lastLatitude = 0.0f;
        double lastLongitude = 0.0f;
        double currentLatitude = 0.0f;
        double currentLongitude = 0.0f;

        int index = 0;
        StringBuilder builder = new StringBuilder(length * 20);
        Enumeration locations = route.getPoints().elements();
        while (locations.hasMoreElements())
        {
            GLocation location = (GLocation)locations.nextElement();

            currentLatitude = location.getLatitude();
            // Each value is the difference of the truncated micro-degree ints, so the first point
            // is absolute. For example, 47.6 then 47.61 gives 47600000 then 10000.
            builder.append((int)(currentLatitude * 1E6) - (int)(lastLatitude * 1E6));
            builder.append(',');
            lastLatitude = currentLatitude;

            currentLongitude = location.getLongitude();
            builder.append((int)(currentLongitude * 1E6) - (int)(lastLongitude * 1E6));
            lastLongitude = currentLongitude;

            // Pairs are separated by single spaces with no trailing space, which relies on
            // length() matching the number of enumerated locations.
            if (index != (length - 1))
            {
                builder.append(' ');
            }
            ++index;
        }

        return builder.toString();
    }

    /**
     * Returns null for empty input. Parsing stops quietly at the first token that does not fit the
     * expected lat,lng[,extra] shape, so a partial route is returned rather than an error.
     */
    public static Route decodeRoute(String data)
    {
        if (Helpers.isEmpty(data))
        {
            return null;
        }

        LocationTicket result = new LocationHistory();

        JsonTokenizer tokenizer = new JsonTokenizer();
        JsonToken token = tokenizer.getState();

        int maxIndex = data.length();
        char[] maxDataSource = data.toCharArray();
        tokenizer.setInput(maxDataSource, 0, maxIndex);

        double latitude = 0.0f;
        double longitude = 0.0f;

        tokenizer.readToken();

        do
        {
            // Read latitude
            if (7 == token.type)
            {
                // Values build up on top of each other because each one is a delta from the
                // previous point, which is the inverse of encodePoints.
                latitude += Helpers.parseLong(new String(maxDataSource, token.start, token.end - token.start));
            }
            else if (8 == token.type)
            {
                latitude += Helpers.parseDouble(new String(maxDataSource, token.start, token.end - token.start));
            }
            else
            {
                break;
            }

            // Read comma
            tokenizer.readToken();
            if (12 != token.type)
            {
                break;
            }

            // Read longitude
            tokenizer.readToken();
            if (7 == token.type)
            {
                longitude += Helpers.parseLong(new String(maxDataSource, token.start, token.end - token.start));
            }
            else if (8 == token.type)
            {
                longitude += Helpers.parseDouble(new String(maxDataSource, token.start, token.end - token.start));
            }
            else
            {
                break;
            }

            // Skip an optional separator and value
            tokenizer.readToken();
            // A third value after another comma is read and discarded. It has to be consumed here
            // so that the next loop iteration starts on a latitude token.
            if (12 == token.type)
            {
                tokenizer.readToken();
                if ((7 != token.type) && (8 != token.type))
                {
                    break;
                }
                tokenizer.readToken();
            }

            // Create new point
            TrackPoint entry = new TrackPoint(0, latitude / 1E6, longitude / 1E6, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
            result.addLocation(entry);
        }
        while (true);

        return result;
    }
}

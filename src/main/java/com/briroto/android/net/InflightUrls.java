/*
 * Builds the in-flight share link for code 1 and returns null for any other code. Flight fields
 * form a query after a slash; the token and flight id are added URL-encoded, each only when
 * non-empty.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class InflightUrls {
    public static String buildFlightUrl(
        int     code,
        String  flightId,
        GValue  flightInfo,
        String  token)
    {
        // Generate url
        if (1 == code) {
            // Setup buffer
            StringBuilder builder = new StringBuilder(256);
            builder.append(ProviderKeys.getInflightUrl());

            // Add flight info if available
            char sep = '?';
            if (null != flightInfo) {
                // Add trip related params
                builder.append("/");
                builder.append(sep);
                builder.append("dest=");
                // The flight fields are appended as getString returns them, without URL encoding,
                // unlike token and flightId.
                builder.append(flightInfo.getString(Helpers.key("destination_airport_code")));
                builder.append("&flight=");
                builder.append(flightInfo.getString(Helpers.key("airline_flight_no")));
                builder.append("&tail=");
                builder.append(flightInfo.getString(Helpers.key("tail_number")));

                // Add optional params
                String airline = flightInfo.getString(Helpers.key("airline_code"));
                if (!Helpers.isEmpty(airline)) {
                    builder.append("&airline=");
                    builder.append(airline);
                }
                sep = '&';
            }

            // Add other params
            if (!Helpers.isEmpty(token)) {
                builder.append(sep);
                builder.append("token=");
                builder.append(Helpers.urlEncode(token));
                sep = '&';
            }
            // No sep update follows because gogo is always the last parameter written.
            if (!Helpers.isEmpty(flightId)) {
                builder.append(sep);
                builder.append("gogo=");
                builder.append(Helpers.urlEncode(flightId));
            }

            // Build it
            return builder.toString();
        }

        // Not our type
        return null;
    }
}

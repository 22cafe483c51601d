package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class PolylineDecoder
{
    private PolylineDecoder()
    {
    }

    /**
     * Decodes the 5-bit chunked, zigzag polyline format with 1E5 precision. Returns null when
     * input is empty or no complete point was decoded.
     */
    public static LocationTicket decode(String polyline)
    {
        if (Helpers.isEmpty(polyline))
        {
            return null;
        }

        // Create a new entry stream
        LocationTicket result = new LocationHistory(1);

        // Get characters
        int offset = 0;
        int result_lat = 0;
        int result_lng = 0;

        char data[] = polyline.toCharArray();
        int maxIndex = polyline.length();
        while (offset < maxIndex)
        {
            // Decode latitude
            int fch, resultLat = 0, shift = 0;
            do
            {
                // Convert a single char to an int
                fch = (int)data[offset++];

                // Watch for escaped
                if (('\\' == (char)fch) && (offset < maxIndex) && ('\\' == data[offset]))
                {
                    fch = (int)data[offset++];
                }

                fch -= '?';
                resultLat |= (fch & 0x1F) << shift;
                shift += 5;
            }
            while ((fch >= 32) && (offset < maxIndex));
            
            // Zigzag sign decoding: odd values are negative. For example, 3 gives ~1, which is -2.
            result_lat += (0 != (resultLat & 1)) ? ~(resultLat >> 1) : (resultLat >> 1);

            // Check for unexpected end of string
            if (offset >= maxIndex)
            {
                break;
            }

            // Decode longitude
            int resultLng = 0;
            shift = 0;
            do
            {
                // Convert a single char to an int
                fch = (int)data[offset++];

                // Watch for escaped
                if (('\\' == (char)fch) && (offset < maxIndex) && ('\\' == data[offset]))
                {
                    fch = (int)data[offset++];
                }

                // Add bottom 5
                fch -= '?';
                resultLng |= (fch & 0x1F) << shift;
                shift += 5;
            }
            while ((fch >= 32) && (offset < maxIndex));

            // Stop on a value cut off by the end of string
            if (fch >= 32)
            {
                break;
            }

            result_lng += (0 != (resultLng & 1)) ? ~(resultLng >> 1) : (resultLng >> 1);

            // Convert and append entry
            result.addLocation(new TrackPoint(0, (double)result_lat / 1E5, (double)result_lng / 1E5,
                                              Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
        }

        if (0 == result.length())
        {
            return null;
        }

        // Return result
        return result;
    }
}

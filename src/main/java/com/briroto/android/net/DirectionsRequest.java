package com.briroto.android.net;

import com.briroto.android.core.GLatLng;
import com.briroto.android.json.JsonParser;
import com.briroto.android.json.JsonParserImpl;

/**
 * One-shot directions lookup. The result always reaches the callback, either from onComplete or
 * onCleanup.
 */
class DirectionsRequest extends HttpJob
{
    public DirectionsRequest(long timestamp,
                              GLatLng origin,
                              GLatLng destination,
                              int travelMode,
                              RouteListener callback)
    {
        super();

        m_timestamp = timestamp;
        m_origin = origin;
        m_destination = destination;
        m_travelMode = travelMode;
        m_callback = callback;
    }

    @Override
    public void onBeforeConnect()
    {
        StringBuilder builder = new StringBuilder(256);

        builder.append("http://maps.googleapis.com/maps/api/directions/json?sensor=true&origin=");
        builder.append(m_origin.getLatitude());
        builder.append(',');
        builder.append(m_origin.getLongitude());
        builder.append("&destination=");
        builder.append(m_destination.getLatitude());
        builder.append(',');
        builder.append(m_destination.getLongitude());

        // Any mode not listed here leaves out the mode parameter, so the service default applies.
        switch (m_travelMode)
        {
            case 3:
                builder.append("&mode=walking");
                break;

            case 2:
                builder.append("&mode=bicycling");
                break;

            case 1:
                builder.append("&mode=driving");
                break;

            case 5:
                builder.append("&mode=transit");
                break;

            default:
                break;
        }

        String url = builder.toString();

        connection.setUrl(url);
    }

    @Override
    public void onResponse()
    {
        // Quit if request not successful
        if (!isSucceeded())
        {
            return;
        }

        // Parse incoming directions data and return polyline
        JsonParser parser = new JsonParserImpl();
        m_parser = new DirectionsParser();
        parser.pushListener(m_parser);
        parser.parse(connection.getResponseString());
    }

    @Override
    public boolean isValidResponse(int status, int size)
    {
        return ((200 == status) && (0 != size));
    }

    @Override
    public int getRetryDelay(int failCount)
    {
        // A negative delay means the request is not retried.
        return -1;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // A null parser means onResponse never parsed anything, so zeros and a null route are
        // reported.
        if (null != m_parser)
        {
            LocationTicket points = m_parser.getPoints();
            if (null != points)
            {
                // The route distance is passed on through setSourceType.
                points.setSourceType(m_parser.getDistance());
            }
            m_callback.onRouteResult(m_timestamp, m_parser.getDuration(), points);
        }
        else
        {
            m_callback.onRouteResult(0, 0, null);
        }
    }

    @Override
    public void onCleanup()
    {
        super.onCleanup();
        m_callback.onRouteResult(0, 0, null);
    }

    private long m_timestamp;
    private GLatLng m_origin;
    private GLatLng m_destination;
    private int m_travelMode;
    private RouteListener m_callback;

    private DirectionsParser m_parser;
}

package com.briroto.android.net;

import com.briroto.android.json.JsonListenerAdapter;
import com.briroto.android.json.JsonValue;

/**
 * Streaming JSON listener that picks out the route duration, distance and overview polyline by key
 * name and nesting depth.
 */
class DirectionsParser extends JsonListenerAdapter
{
    public DirectionsParser()
    {
        m_readingDuration = false;
        m_readingDistance = false;
        m_readingOverview = false;

        m_duration = 0;
        m_distance = 0;
    }

    public long getDuration()
    {
        return m_duration;
    }

    public int getDistance()
    {
        return m_distance;
    }

    public LocationTicket getPoints()
    {
        return m_points;
    }

    @Override
    public boolean onKey(int path_depth, String key)
    {
        m_key = key;

        // Depth 3 is overview_polyline. Depth 5 is the duration and distance objects.
        if (3 == path_depth)
        {
            if (m_key.equals("overview_polyline") && null == m_points)
            {
                m_readingOverview = true;
            }
        }
        else if (5 == path_depth)
        {
            if (m_key.equals("duration") && !m_durationRead)
            {
                m_readingDuration = true;
            }
            else if (m_key.equals("distance") && !m_distanceRead)
            {
                m_readingDistance = true;
            }
        }

        return true;
    }

    @Override
    public boolean onValueEnd(int endPath)
    {
        // The key is cleared after each value, so onValue must only run while a key is set.
        m_key = null;

        return true;
    }

    @Override
    public boolean onValue(int path_depth, JsonValue value)
    {
        // The read flags are cleared after the first value, so only the first leg's duration and
        // distance are kept.
        if (m_readingDuration && m_key.equals("value"))
        {
            // Convert duration in seconds to milliseconds
            m_duration = value.getLong() * 1000;
            m_readingDuration = false;
            m_durationRead = true;
        }
        else if (m_readingDistance && m_key.equals("value"))
        {
            // Calculate route distance
            m_distance = (int)value.getLong();
            m_readingDistance = false;
            m_distanceRead = true;
        }
        else if (m_readingOverview && "points".equals(m_key))
        {
            m_points = PolylineDecoder.decode(value.parseString(true));
            m_readingOverview = false;
        }

        return true;
    }

    private boolean m_readingDuration;
    private boolean m_readingDistance;
    private boolean m_readingOverview;
    private boolean m_durationRead;
    private boolean m_distanceRead;

    private String m_key;
    private long m_duration;
    private int m_distance;
    private LocationTicket m_points;
}

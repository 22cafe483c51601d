/*
 * Decodes a delta-coded array of track points into the route of the parent's ticket. Each inner
 * array holds up to eight columns, and every number is added to the running total kept for its
 * column, so rows are stored as differences from the previous row. When an inner array at level 4
 * ends, unset columns are padded with the missing marker and a TrackPoint is appended. The parser
 * pops itself when the array at its own depth ends.
 */
package com.briroto.android.net;

//=============================================================================
class LocationParser extends com.briroto.android.json.JsonListenerAdapter
{
    //---------------------------------------------------------------------
    // Parsing

    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue node)
    {
        // A value of node type 5 marks the column missing and resets its running total, so the
        // next number in that column is taken as absolute.
        if(5 == node.getType())
        {
            m_values[m_index] = 268435455L;
            m_prev[m_index] = 0L;
        }
        else
        {
            // Example: a column reading 1000, 5, -3 over three rows decodes to 1000, 1005, 1002.
            long curr = (m_prev[m_index] + node.getLong());
            m_values[m_index] = curr;
            m_prev[m_index] = curr;
        }
        ++m_index;
        return true;
    }

    @Override
    public boolean onArrayStart(int type)
    {
        // Resets the column position for each new row; the running totals in m_prev persist across
        // rows.
        m_index = 0;
        return true;
    }

    @Override
    public boolean onArrayEnd(int type)
    {
        // Column 0 passes unscaled, columns 1 and 2 are divided by 1E06 (52123456 gives
        // 52.123456), and column 3 is divided by 100 (250 gives 2.5).
        if(4 == type)
        {
            // A row with fewer than eight values is padded here; the arrays hold only eight slots,
            // so a row is expected to carry no more than eight values.
            while(m_index < 8)
            {
                m_values[m_index] = 268435455L;
                ++m_index;
            }
            // Missing values are stored as 268435455 and passed on as NaN
            m_points.addLocation(new TrackPoint(
                m_values[0],
                m_values[1] / 1E06,
                m_values[2] / 1E06,
                268435455L == m_values[3] ? Float.NaN : m_values[3] / 100.0f,
                268435455L == m_values[4] ? Float.NaN : m_values[4],
                268435455L == m_values[5] ? Float.NaN : m_values[5],
                268435455L == m_values[6] ? Float.NaN : m_values[6],
                268435455L == m_values[7] ? Float.NaN : m_values[7]
            ));
        }
        else if(m_depth == type)
        {
            m_listener.pop();
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Constructor
    
    public LocationParser(com.briroto.android.json.JsonTarget listener, int depth, TicketParser parent)
    {
        m_listener = listener;
        m_depth = depth;
        m_parent = parent;
        m_values = new long[8];
        m_prev = new long[8];
        // The parent's ticket route must already be a LocationTicket, because points are appended
        // to it directly.
        m_points = (LocationTicket)m_parent.m_ticket.getRoute();
        m_index = 0;
        for(int i = 0; i < 8; ++i)
        {
            m_prev[i] = 0L;
        }
    }


    //---------------------------------------------------------------------
    // Parsing helpers
    
    private int    m_depth;
    private int    m_index;
    private long[] m_values;
    private long[] m_prev;
    private LocationTicket m_points;
    private com.briroto.android.json.JsonTarget m_listener;
    private TicketParser m_parent;
}

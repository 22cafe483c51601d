/*
 * Reads a "properties" or "data" array whose entries are objects with keys t, pid, n and v, and
 * applies each entry to the parent TicketParser. The key "v" pushes a JsonTreeBuilder that turns
 * its value into a GValue tree. When the entry object closes, parseEvent receives that tree
 * together with the t, pid and n values remembered so far. Items go into the parent's m_dataItems
 * or m_properties lists, and entries with pid 0 also set the parent's presence flags or update its
 * ticket and member. The parser pops itself when the array at level 1 ends.
 */
package com.briroto.android.net;

//=============================================================================
public class TicketEventParser extends RequestState
{
    //---------------------------------------------------------------------
    // Constructor

    public TicketEventParser()
    {
    }

    /**
     * The no-argument constructor leaves target and parent unset, so only this constructor yields
     * a parser that onKey and parseEvent can use.
     */
    public TicketEventParser(com.briroto.android.json.JsonTarget target, TicketParser parent)
    {
        this.target = target;
        m_parent    = parent;
    }

    public void parseEvent(com.briroto.android.core.GValue event)
    {
        if(event == null)
        {
            return;
        }

        // The item is built from m_time and m_name as they stand; only m_pid is reset per entry,
        // so an entry without "t" or "n" reuses the previous entry's values.
        TicketItem item = new TicketItem(m_time, m_pid, m_name, event);
        // A GValue of type 64 counts as custom data and is only listed; anything else is also
        // recorded on the ticket at once.
        boolean isData = (64 == event.getType());
        if(isData)
        {
            m_parent.m_dataItems.addElement(item);
        }
        else
        {
            m_parent.m_properties.addElement(item);
            m_parent.m_ticket.recordEvent(m_pid, m_name, event);
        }

        // Entries with a non-zero pid are listed (and recorded if not data), but only pid-0
        // entries change flags, ticket fields or the member.
        if(0L != m_pid)
        {
            return;
        }


        if(isData)
        {
            // For pid-0 data entries only the parent's presence flags are set; TicketSync uses
            // them to copy a field even when the parsed ticket holds null for it.
            if(m_name.equals("message"))
            {
                m_parent.m_hasMessage = true;
            }
            else if(m_name.equals("destination"))
            {
                m_parent.m_hasDestination = true;
            }
            else if(m_name.equals("app"))
            {
                m_parent.m_hasApp = true;
            }
            else if(m_name.equals("eta"))
            {
                m_parent.m_hasEta = true;
            }
            else if(m_name.equals("route"))
            {
                m_parent.m_hasRoute = true;
            }
            else if(m_name.equals("travel_mode"))
            {
                m_parent.m_hasTravelMode = true;
            }
        }
        else
        {
            if(m_name.equals("end_time"))
            {
                // end_time and start_time are read as plain numbers from the event itself, while
                // the other names read fields of an object value through Helpers.key.
                m_parent.m_ticket.applyTimeOffset(event.getLong(), true);
            }
            else if(m_name.equals("message"))
            {
                m_parent.m_ticket.setMessage(event.getString());
            }
            else if(m_name.equals("destination"))
            {
                double lat          = event.getDouble(com.briroto.android.hal.Helpers.key("lat"));
                double lng          = event.getDouble(com.briroto.android.hal.Helpers.key("lng"));
                String placeName    = event.getString(com.briroto.android.hal.Helpers.key("name"));
                Place dest = new Place(lat, lng, placeName);
                m_parent.m_ticket.setDestination(dest);
            }
            else if(m_name.equals("app"))
            {
                String id   = event.getString(com.briroto.android.hal.Helpers.key("id"));
                String name = event.getString(com.briroto.android.hal.Helpers.key("name"));
                String icon = event.getString(com.briroto.android.hal.Helpers.key("icon"));
                GroupInfo groupInfo = new GroupInfo(id, name, icon);
                m_parent.m_ticket.attachDelegate(groupInfo);
            }
            else if(m_name.equals("eta"))
            {
                long eta    = event.getLong(com.briroto.android.hal.Helpers.key("eta"));
                long eta_ts = event.getLong(com.briroto.android.hal.Helpers.key("eta_ts"));
                // An eta_ts of 0 falls back to the entry's t: with t 1000, eta 600 and eta_ts 0,
                // setPosition gets (1000, 600).
                m_parent.m_ticket.setPosition((0L == eta_ts) ? m_time : eta_ts, eta);
            }
            else if(m_name.equals("route"))
            {
                int src      = (int)event.getLong(com.briroto.android.hal.Helpers.key("src"));
                int distance = (int)event.getLong(com.briroto.android.hal.Helpers.key("distance"));
                // When decodeRoute yields null, src and distance are skipped but setRoute still
                // receives null.
                LocationTicket points = (LocationTicket)RouteCodec.decodeRoute(event.getString(com.briroto.android.hal.Helpers.key("points")));
                if(null != points)
                {
                    points.setSource(src);
                    points.setSourceType(distance);
                }
                m_parent.m_ticket.setRoute(points);
            }
            else if(m_name.equals("travel_mode"))
            {
                int type    = TravelMode.parseMode(event.getString(com.briroto.android.hal.Helpers.key("type")));
                com.briroto.android.core.GValue params    = event.getObject(com.briroto.android.hal.Helpers.key("settings"));
                TravelMode mode = new TravelMode(type, params);
                m_parent.m_ticket.addMember(mode);
            }
            else if(m_name.equals("start_time"))
            {
                m_parent.m_ticket.setStartTime(event.getLong());
            }
            else if(m_name.equals("completed"))
            {
                // A "completed" property clears the ticket's events; this entry was already passed
                // to recordEvent above.
                m_parent.m_ticket.clearEvents();
            }
            else if(m_name.equals("name"))
            {
                m_parent.m_member.setGroupName(event.getString());
            }
            else if(m_name.equals("avatar"))
            {
                // As in the other parsers, the member's avatar must be an AccountTicket or the
                // cast throws.
                AccountTicket accountTicket = (AccountTicket)m_parent.m_member.getAvatar();
                accountTicket.setUrl(event.getString());
            }
            else if(m_name.equals("owner"))
            {
                m_parent.m_member.setGroupId(event.getString());
            }
        }
    }


    //---------------------------------------------------------------------
    // Parsing

    @Override
    public boolean onKey(int type, String key)
    {
        value = key;
        if(2 == type)
        {
            if (value.equals("v"))
            {
                // The builder is pushed as soon as the "v" key is seen so that the value that
                // follows, however nested, goes into the tree instead of to this parser.
                m_builder = new com.briroto.android.json.JsonTreeBuilder(target, type);
                target.pushListener(m_builder);
            }
        }
        return true;
    }

    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue node)
    {
        if(2 == type)
        {
            if (value.equals("t"))
            {
                m_time = node.getLong();
            }
            else if (value.equals("pid"))
            {
                m_pid = node.getLong();
            }
            else if (value.equals("n"))
            {
                m_name = node.getString(true);
            }
        }
        return true;
    }

    @Override
    public boolean onArrayEnd(int type)
    {
        if(1 == type)
        {
            target.pop();
        }
        return true;
    }

    @Override
    public boolean onObjectStart(int type)
    {
        if(2 == type)
        {
            // Resetting pid at each entry makes an entry without "pid" count as pid 0, which
            // parseEvent applies to the ticket.
            m_pid = 0L;
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int type)
    {
        if(2 == type)
        {
            if(null != m_builder)
            {
                // parseEvent runs only for entries that had a "v" key; an entry without one adds
                // nothing.
                parseEvent(m_builder.getRoot());
                m_builder = null;
            }
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Parsing helpers
    
    protected long m_time;
    protected long m_pid;
    protected String m_name;
    private com.briroto.android.json.JsonTreeBuilder m_builder;
    private TicketParser m_parent;
}

/*
 * Builds a member and a Ticket2 from one invite's JSON parse events and leaves both in public
 * fields for the caller. Values at level 3 fill the member's id, name and avatar URL and the
 * ticket's duration, end time and message. A level-4 object opened under the key "destination" or
 * "recipient" gathers name, lat, lng, type and address. When that object closes, they become the
 * ticket's destination Place or a ShareTarget added as an invite. The parser pops itself off the
 * JsonTarget when the object at its own depth closes.
 */
package com.briroto.android.net;

//=============================================================================
class InviteParser extends com.briroto.android.json.JsonListenerAdapter
{
    //---------------------------------------------------------------------
    // Parsing

    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue node)
    {
        switch(type)
        {
          case 3:
            if(m_currentKey.equals("id"))
            {
                m_member.setGroupId(node.getString(true));
            }
            else if(m_currentKey.equals("name"))
            {
                m_member.setGroupName(node.getString(false));
            }
            else if(m_currentKey.equals("avatar"))
            {
                AccountTicket accountTicket = (AccountTicket)m_member.getAvatar();
                accountTicket.setUrl(node.getString(false));
            }
            else if(m_currentKey.equals("duration"))
            {
                // The long is narrowed to int, so a duration beyond int range wraps.
                m_ticket.setDuration((int)node.getLong());
            }
            else if(m_currentKey.equals("end_time"))
            {
                m_ticket.applyTimeOffset(node.getLong(), true);
            }
            else if(m_currentKey.equals("message"))
            {
                m_ticket.setMessage(node.getString(false));
            }
            break;

          case 4:
            if(m_currentKey.equals("name"))
            {
                m_name = node.getString(false);
            }
            else if(m_currentKey.equals("lat"))
            {
                m_lat = node.getDouble();
            }
            else if(m_currentKey.equals("lng"))
            {
                m_lng = node.getDouble();
            }
            else if(m_currentKey.equals("type"))
            {
                m_type = node.getString(true);
            }
            else if(m_currentKey.equals("address"))
            {
                m_address = node.getString(false);
            }
            break;

          default:
            break;
        }
        return true;
    }

    @Override
    public boolean onValueEnd(int type)
    {
        return true;
    }

    @Override
    public boolean onKey(int type, String key)
    {
        m_currentKey = key;
        return true;
    }

    @Override
    public boolean onObjectStart(int type)
    {
        // Only m_name is cleared per object; lat, lng, type and address keep the last values seen,
        // so a recipient without an address takes the previous one's. The two flags change only on
        // these keys, so a level-4 object under any other key is closed as whichever of the two
        // came last.
        if(4 == type)
        {
            m_name = null;
            if(m_currentKey.equals("destination"))
            {
                m_isDestination = true;
                m_isRecipient = false;
            }
            else if(m_currentKey.equals("recipient"))
            {
                m_isDestination = false;
                m_isRecipient = true;
            }
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int type)
    {
        if(4 == type)
        {
            if(m_isDestination)
            {
                // Lat and lng start as NaN, so a destination without them is built with NaN
                // coordinates.
                Place dest = new Place(m_lat, m_lng, m_name);
                m_ticket.setDestination(dest);
            }
            else if(m_isRecipient)
            {
                // typeFromName receives m_type as it stands, which is null if no level-4 "type"
                // value has arrived yet.
                int invType = ShareTarget.typeFromName(m_type);
                // The ShareTarget gets null as its second argument; name and address come from
                // this object's values.
                ShareTarget recipient = new ShareTarget(invType, null, m_name, m_address);
                m_ticket.addInvite(recipient);
            }
        }
        else if(type == m_depth)
        {
            m_listener.pop();
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Construction and results

    public InviteParser(com.briroto.android.json.JsonTarget listener, int depth)
    {
        m_listener = listener;
        m_depth = depth;
        m_member = new PersonImpl();
        m_ticket = new Ticket2(false);
        m_isDestination = false;
        m_isRecipient = false;
        m_lat = Double.NaN;
        m_lng = Double.NaN;
    }

    public ShareGroup m_member;

    public TicketInternal m_ticket;


    //---------------------------------------------------------------------
    // Parsing helpers
    
    private int    m_depth;
    private String m_currentKey;
    private boolean m_isDestination;
    private boolean m_isRecipient;
    private String m_type;
    private String m_name;
    private double m_lat;
    private double m_lng;
    private String m_address;
    private com.briroto.android.json.JsonTarget m_listener;
}

/*
 * Collects a group name and one member's id, name and avatar URL from JSON parse events into
 * public fields that the caller reads after parsing. The key from onKey is remembered and decides
 * which field the next value fills. Values at level 2 feed the group name and values at level 3
 * feed the member. When the object at the depth given to the constructor closes, the parser pops
 * itself off the JsonTarget it was pushed on.
 */
package com.briroto.android.net;

//=============================================================================
class GroupParser extends com.briroto.android.json.JsonListenerAdapter
{
    //---------------------------------------------------------------------
    // Parsing
    
    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue obj)
    {
        switch(type)
        {
          case 2:
            if(m_currentKey.equals("group"))
            {
                m_groupName = obj.getString(true);
            }
            break;

          case 3:
            if(m_currentKey.equals("id"))
            {
                m_member.setGroupId(obj.getString(true));
            }
            else if(m_currentKey.equals("name"))
            {
                m_member.setGroupName(obj.getString(false));
            }
            else if(m_currentKey.equals("avatar"))
            {
                // The cast assumes getAvatar returns an AccountTicket; any other object throws
                // ClassCastException.
                AccountTicket accountTicket = (AccountTicket)m_member.getAvatar();
                accountTicket.setUrl(obj.getString(false));
            }
            break;

          default:
            break;
        }
        return true;
    }

    @Override
    public boolean onKey(int obj, String key)
    {
        m_currentKey = key;
        return true;
    }

    @Override
    public boolean onValueEnd(int type)
    {
        return true;
    }

    @Override
    public boolean onObjectEnd(int type)
    {
        // Only the close of the object at this parser's own level pops it; closes of nested
        // objects pass through.
        if(type == m_depth)
        {
            m_listener.pop();
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Construction and results

    public GroupParser(com.briroto.android.json.JsonTarget listener, int depth)
    {
        m_listener = listener;
        m_depth = depth;
        m_member = new PersonImpl();
    }

    public String m_groupName;

    public ShareGroup m_member;


    //---------------------------------------------------------------------
    // Parsing helpers
    
    private int    m_depth;
    private String m_currentKey;
    private com.briroto.android.json.JsonTarget m_listener;
}

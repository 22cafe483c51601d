/*
 * Reads the "recipients" array, turning each level-4 object into a ShareTarget filled from its id,
 * type, subtype, name and address values. An object that carried a "type" value is handed to the
 * parent's ticket with setTicketInfo. One without it is appended to the parent's m_recipients. The
 * parser pops itself off the JsonTarget when the array at its own depth ends.
 */
package com.briroto.android.net;

//=============================================================================
class RecipientParser extends com.briroto.android.json.JsonListenerAdapter
{
    //---------------------------------------------------------------------
    // Parsing

    @Override
    public boolean onObjectStart(int type)
    {
        if(4 == type)
        {
            // Each object starts from a fresh ShareTarget and a cleared type flag, so one
            // recipient's fields do not carry into the next.
            m_recipient = new ShareTarget();
            m_hasType = false;
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int type)
    {
        if(4 == type)
        {
            if(m_hasType)
            {
                // Whether a type value was present alone picks the destination, regardless of the
                // other fields.
                m_parent.m_ticket.setTicketInfo(m_recipient);
            }
            else
            {
                m_parent.m_recipients.addElement(m_recipient);
            }
            m_recipient = null;
        }
        return true;
    }

    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue node)
    {
        if(4 == type)
        {
            if(m_currentKey.equals("id"))
            {
                // The numeric id becomes the recipient's code as a string through
                // Helpers.toString.
                long id = node.getLong();
                m_recipient.setCode(com.briroto.android.hal.Helpers.toString(id));
            }
            else if(m_currentKey.equals("type"))
            {
                // The type is read with parseString, unlike the other string fields here, and
                // converted to a type number by ShareTarget.typeFromName.
                String invType = node.parseString(true);
                m_recipient.setType(ShareTarget.typeFromName(invType));
                m_hasType = true;
            }
            else if(m_currentKey.equals("subtype"))
            {
                m_recipient.setSubtype(node.getString(false));
            }
            else if(m_currentKey.equals("name"))
            {
                m_recipient.setName(node.getString(false));
            }
            else if(m_currentKey.equals("address"))
            {
                m_recipient.setAddress(node.getString(false));
            }
        }
        return true;
    }

    @Override
    public boolean onKey(int type, String key)
    {
        m_currentKey = key;
        return true;
    }

    @Override
    public boolean onArrayEnd(int type)
    {
        // TicketParser passes the level at which the "recipients" array opened as depth, so this
        // pop happens at that array's end.
        if(m_depth == type)
        {
            m_listener.pop();
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Constructor

    public RecipientParser(com.briroto.android.json.JsonTarget listener, int depth, TicketParser parent)
    {
        m_listener = listener;
        m_depth = depth;
        m_parent = parent;
    }


    //---------------------------------------------------------------------
    // Parsing helpers

    private int m_depth;
    private String m_currentKey;
    private com.briroto.android.json.JsonTarget m_listener;
    private TicketParser m_parent;
    private TicketEntry m_recipient;
    private boolean m_hasType;
}

/*
 * Acts as the top-level listener for one ticket object, handing its arrays to dedicated parsers
 * and holding what they produce in public fields for TicketSync. The key set by onKey decides what
 * each event means. A level-2 "next" value sets the ticket's expire time. A level-3 array named
 * properties or data, recipients, or location pushes a TicketEventParser, RecipientParser or
 * LocationParser that writes back into this object. The parser pops itself off the JsonTarget when
 * the object at its depth closes.
 */
package com.briroto.android.net;

//=============================================================================
class TicketParser extends com.briroto.android.json.JsonListenerAdapter
{
    //---------------------------------------------------------------------
    // Parsing

    @Override
    public boolean onValue(int type, com.briroto.android.json.JsonValue node)
    {
        switch(type)
        {
          case 2:
            if (m_currentKey.equals("next"))
            {
                m_ticket.setExpireTime(node.getLong());
            }
            break;

          default:
            break;
        }
        return true;
    }

    @Override
    public boolean onArrayStart(int type)
    {
        if(3 == type)
        {
            boolean isProperties = m_currentKey.equals("properties");
            if(isProperties || m_currentKey.equals("data"))
            {
                // Both "properties" and "data" use the same event parser; m_hasProperties records
                // whether a "properties" array came, and a later "data" array leaves it set.
                TicketEventParser ticketEventParser = new TicketEventParser(m_listener, com.briroto.android.hal.Helpers.wrapThis(this));
                // The event parser is added with pushListenerAt and index 1, while the other two
                // use pushListener; it pops itself when an array at level 1 ends.
                m_listener.pushListenerAt(ticketEventParser, 1);
                m_hasProperties = m_hasProperties || isProperties;
            }
            else if(m_currentKey.equals("recipients"))
            {
                RecipientParser recipientParser = new RecipientParser(m_listener, type, com.briroto.android.hal.Helpers.wrapThis(this));
                m_listener.pushListener(recipientParser);
            }
            else if(m_currentKey.equals("location"))
            {
                // LocationParser reads m_ticket's route in its constructor, so m_ticket must exist
                // before any "location" array arrives, as the constructor here ensures.
                LocationParser locationParser = new LocationParser(m_listener, type, com.briroto.android.hal.Helpers.wrapThis(this));
                m_listener.pushListener(locationParser);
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
    public boolean onObjectEnd(int type)
    {
        if(type == m_depth)
        {
            m_listener.pop();
        }
        return true;
    }


    //---------------------------------------------------------------------
    // Construction and results
    
    public TicketParser(com.briroto.android.json.JsonTarget listener, int depth)
    {
        m_listener = listener;
        m_depth = depth;
        m_member = new PersonImpl();
        m_ticket = new Ticket2(true);
        m_hasProperties = false;
        m_hasMessage = false;
        m_hasDestination = false;
        m_hasApp = false;
        m_hasEta = false;
        m_hasRoute = false;
        m_hasTravelMode = false;
        m_properties = new com.briroto.android.hal.GVector<com.briroto.android.api.Sample>();
        m_dataItems = new com.briroto.android.hal.GVector<com.briroto.android.api.Sample>();
        m_recipients = new com.briroto.android.hal.GVector<com.briroto.android.api.Invite2>();
    }

    public ShareGroup m_member;

    public TicketInternal m_ticket;

    /**
     * Set once a "properties" array is seen; TicketSync treats that as a full sync, replacing
     * locations and comparing invite lists.
     */
    public boolean m_hasProperties;
    
    /**
     * The m_has flags are set by TicketEventParser for pid-0 data entries and make TicketSync copy
     * the matching field even when the parsed value is null.
     */
    public boolean m_hasMessage;

    public boolean m_hasDestination;
    
    public boolean m_hasApp;

    public boolean m_hasEta;

    public boolean m_hasRoute;

    public boolean m_hasTravelMode;

    /**
     * m_properties receives every non-data event entry, m_dataItems every entry whose value has
     * type 64, and m_recipients the recipients that had no type value.
     */
    public com.briroto.android.hal.GVector<com.briroto.android.api.Sample> m_properties;

    public com.briroto.android.hal.GVector<com.briroto.android.api.Sample> m_dataItems;
    
    public com.briroto.android.hal.GVector<com.briroto.android.api.Invite2> m_recipients;


    //---------------------------------------------------------------------
    // Parsing helpers

    private int    m_depth;
    private String m_currentKey;
    private com.briroto.android.json.JsonTarget m_listener;
}

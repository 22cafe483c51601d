/*
 * Plain message value implementing MessageItem. It holds a read flag, a time, an address and a
 * text, all assigned in the constructor and returned unchanged by the getters.
 */
package com.briroto.android.net;

class MessageRecord implements MessageItem
{
    public MessageRecord(boolean read, long time, String address, String text)
    {
        m_read = read;
        m_time = time;
        m_address = address;
        m_text = text;
    }

    @Override
    public boolean isRead()
    {
        return m_read;
    }

    @Override
    public long getTime()
    {
        return m_time;
    }

    @Override
    public String getAddress()
    {
        return m_address;
    }

    @Override
    public String getText()
    {
        return m_text;
    }

    //==========================================================================
    // Private Members ---------------------------------------------------------
    private boolean m_read;
    private long m_time;
    private String m_address;
    private String m_text;
}

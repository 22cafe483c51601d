package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

class TicketsFetchHandler extends RequestState
{
    public TicketsFetchHandler()
    {
        result = new CacheState();
    }

    public CacheState result;

    @Override
    public boolean onObjectStart(int parent)
    {
        // Depth 4 opens a ticket object; the previous ticket is flushed before a new parser takes
        // over.
        if (4 == parent)
        {
            // add current pending ticket
            addPendingTicket();

            // start a new ticket
            m_pending = new TicketListParser(target);
            target.pushListenerAt(m_pending, 1);
        }

        // accept everything
        return true;
    }

    @Override
    public boolean onArrayEnd(int parent)
    {
        // The end of the depth-3 array flushes the last ticket, which no later object start would
        // flush.
        if (3 == parent)
        {
            // add current pending ticket
            addPendingTicket();
        }

        // accept everything
        return true;
    }

    @Override
    public boolean onObjectEnd(int parent)
    {
        // Once the top-level object closes, the remaining input is skipped.
        if (1 == parent)
        {
            // skip to end of doc
            target.pop();
        }

        // accept everything
        return true;
    }

    @Override
    public boolean onValue(int parent, JsonValue source)
    {
        // handle values by depth
        switch (parent)
        {
        case 1:
            {
                // if the value equals 'result'
                if (value.equals("result"))
                {
                    // save away the result
                    label = source.getString(true);
                }
            }
            break;
        case 2:
            {
                // if the value equals 'time'
                if (value.equals("time"))
                {
                    timestamp = source.getLong();
                }
                // else if the value equals 'error'
                else if (value.equals("error"))
                {
                    code = source.getString(true);
                }
                // else if the value equals 'error_detail'
                else if (value.equals("error_detail"))
                {
                    token = source.getString(true);
                }
            }
            break;
        default:
            break;
        }

        // accept everything
        return true;
    }

    /**
     * Tickets with no id are dropped; a repeated id is queued twice but the map keeps the last
     * one.
     */
    private void addPendingTicket()
    {
        // if there is no current pending ticket, bail
        if (null == m_pending)
        {
            return;
        }

        // ignore tickets without id
        TicketInternal ticket = m_pending.ticket;
        String id = ticket.getId();
        if (Helpers.isEmpty(id))
        {
            return;
        }

        // add the ticket, associate with id
        result.queue.addElement(ticket);
        result.entries.put(id, ticket);

        // for location tickets, keep the latest time
        if (ticket.isOn())
        {
            // Keeps the largest latest time seen across location tickets only.
            result.lastTime = Math.max(result.lastTime, m_pending.latestTime);
        }
    }

    private TicketListParser m_pending;
}

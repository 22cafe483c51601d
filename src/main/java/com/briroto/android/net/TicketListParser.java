/*
 * Builds one ticket from a server reply. Top-level values set its id, edit flag, start time and
 * end. The properties and invites keys push sub-parsers that write into the same ticket and the
 * same invite list. When the top-level object closes, each invite is attached to the ticket,
 * latestTime rises to the newest view or creation time, and the parser pops itself.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonTarget;
import com.briroto.android.json.JsonValue;

public class TicketListParser extends RequestState 
{
    public TicketListParser(JsonTarget target)
    {
        this.target = target;
        this.ticket = new Ticket2(false);
        this.latestTime = 0;
        this.invites = new GVector<TicketEntry>();
    }

    @Override
    public boolean onObjectEnd(int hint) 
    {
        if (1 == hint) 
        {
            int count = this.invites.size();
            for (int ii = 0;ii < count;ii++)
            {
                TicketEntry entry = this.invites.elementAt(ii);
                long viewTime = entry.getLastViewTime();
                // A creation time is checked only when the view time does not exceed latestTime;
                // for example, starting from 0, views 50 then 40 with creation 60 give 50 and then
                // 60.
                if (viewTime > this.latestTime)
                {
                    this.latestTime = viewTime;
                }
                else
                {
                    long createTime = entry.getCreatedTime();
                    if (createTime > this.latestTime)
                    {
                        this.latestTime = createTime;
                    }
                }
                this.ticket.setTicketInfo(entry);
            }

            // Done with the object!
            this.target.pop();
        }

        return true;
    }

    @Override
    public boolean onKey(int hint, String key)
    {
        // The key is stored before any dispatch so onValue can match the value that follows it.
        this.value = key;

        if (1 == hint) 
        {
            if (this.value.equals("properties")) 
            {
                this.target.pushListenerAt(new TicketPropertiesParser(this.target, this.ticket), 0);
            }
            else if (this.value.equals("invites")) 
            {
                this.target.pushListenerAt(new InviteListParser(this.target, this.invites), 0);
            }
        }

        return true;
    }

    @Override
    public boolean onValue(int pathLength, JsonValue value)  
    {
        if (1 == pathLength) 
        {
            if (this.value.equals("id")) 
            {
                this.ticket.setAppId(value.getString(true));
            }
            else if (this.value.equals("sibling"))
            {
                // The sibling flag is inverted: a sibling ticket does not allow edits.
                this.ticket.setAllowEdits(!value.getBoolean());
            }
            else if (this.value.equals("start_time")) 
            {
                this.ticket.setStartTime(value.getLong());
            }
            else if (this.value.equals("end_time")) 
            {
                this.ticket.applyTimeOffset(value.getLong(), true);
            }
        }

        return true;
    }

    public TicketInternal ticket;
    public long latestTime;

    private GVector<TicketEntry>  invites;
}

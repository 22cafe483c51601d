/*
 * Parses the expire reply, storing result, end time, time, error code and error detail by key at
 * any depth. It pops itself off the JSON target when the object at depth 1 closes. endTime stays 0
 * when no end_time key arrives, and the request reads 0 as no new end time.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

class TicketExpireResponse extends RequestState 
{
    public TicketExpireResponse()
    {
        this.endTime = 0;
    }

    @Override
    public boolean onValue(int hint, JsonValue value)
    {
        if (this.value.equals("result"))
        {
            this.label = value.getString(true);
        }
        else if (this.value.equals("end_time"))
        {
            this.endTime = value.getLong();
        }
        else if (this.value.equals("time"))
        {
            this.timestamp = value.getLong();
        }
        else if (this.value.equals("error"))
        {
            this.code = value.getString(true);
        }
        else if (this.value.equals("error_detail"))
        {
            this.token = value.getString(true);
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int hint) 
    {
        if (1 == hint) 
        {
            this.target.pop();
        }
        return true;
    }

    public long endTime;
}

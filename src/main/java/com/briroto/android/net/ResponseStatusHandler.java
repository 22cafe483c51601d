/*
 * Picks fields out of a status reply while it is parsed as a stream of JSON events, matching
 * against the current key name held in the inherited value field.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

class ResponseStatusHandler extends RequestState
{
    @Override
    public boolean onValue(int event, JsonValue value)
    {
        switch (event)
        {
        case 1:
            if (this.value.equals("result"))
            {
                label = value.getString(true);
            }
            break;
        // Event 2 stores time as a long in timestamp, error in code and error_detail in token;
        // other keys are ignored, and true is returned either way.
        case 2:
            if (this.value.equals("time"))
            {
                timestamp = value.getLong();
            }
            else if (this.value.equals("error"))
            {
                code = value.getString(true);
            }
            else if (this.value.equals("error_detail"))
            {
                token = value.getString(true);
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int depth)
    {
        switch (depth)
        {
        case 1:
            target.pop();
            break;
        }
        return true;
    }
}

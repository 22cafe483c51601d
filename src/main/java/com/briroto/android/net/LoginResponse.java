/*
 * Parses a login reply field by field into public members as each value arrives: result, session
 * id, password, time, error and error detail. It pops its target when the top-level object closes.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

class LoginResponse extends RequestState
{
    public LoginResponse()
    {
        // Default fields.
        sessionId = Helpers.emptyString();
        // Both credentials start from Helpers.emptyString() rather than null, so they hold that
        // value if the reply lacks those fields.
        sessionPassword = Helpers.emptyString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean onValue(int state, JsonValue json)
    {
        // Matching uses the field name held in value, which is set outside this method; the state
        // argument is ignored. Unknown names are skipped, and true is always returned.
        if (value.equals("result"))
        {
            label = json.getString(true);
        }
        else if (value.equals("id"))
        {
            sessionId = json.getString(true);
        }
        else if (value.equals("password"))
        {
            sessionPassword = json.getString(true);
        }
        else if (value.equals("time"))
        {
            timestamp = json.getLong();
        }
        else if (value.equals("error"))
        {
            code = json.getString(true);
        }
        else if (value.equals("error_detail"))
        {
            token = json.getString(true);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean onObjectEnd(int level)
    {
        // Check if we've completed.
        if (1 == level)
            target.pop();
        // Only the close of a level-1 object pops the target; nested objects leave it in place.
        return true;
    }

    // Authentication information.
    public String sessionId;
    public String sessionPassword;
}

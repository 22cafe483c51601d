/*
 * Streams a link response into the fields inherited from RequestState, keyed by nesting depth and
 * by the last key seen, which is held in value. At depth 1 it reads "result"; at depth 2 it reads
 * "time", "error" and "error_detail". An "account" object at depth 3 creates a LinkedAccount and
 * pushes a LinkedAccountParser that fills it until that object ends. The end of the depth-1 object
 * pops this listener.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

/**
 * Parses the response to a link account request.
 */
public class LinkAccountResponse extends RequestState
{
    public ContactEntry2 linkedAccount;

    public LinkAccountResponse()
    {
        // Initalize to defaults
        linkedAccount = null;
    }

    @Override
    public boolean onObjectStart(int id)
    {
        // The id is the depth of the object being opened, and value is the key that named it.
        if ((3 == id) && value.equals("account"))
        {
            // Start parsing the linked account object
            linkedAccount = new LinkedAccount(null);
            // State 2 is set in advance so that, once applyState merges this entry, the tracked
            // account counts as linked.
            linkedAccount.setState(2);
            target.pushListener(new LinkedAccountParser(target, id, linkedAccount));
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int id)
    {
        if (1 == id)
        {
            target.pop();
        }
        return true;
    }

    @Override
    public boolean onValue(int id, JsonValue v)
    {
        switch (id)
        {
            case 1:
            {
                if (value.equals("result"))
                {
                    label = v.getString(true);
                }
                break;
            }
            case 2:
            {
                if (value.equals("time"))
                {
                    timestamp = v.getLong();
                }
                else if (value.equals("error"))
                {
                    code = v.getString(true);
                }
                else if (value.equals("error_detail"))
                {
                    token = v.getString(true);
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Always return true to signify that we parsed this value fine
        return true;
    }
}

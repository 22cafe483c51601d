/*
 * Fills one ContactEntry2 from the JSON events inside an account object. onKey records the key,
 * and onValue turns values at the object's own depth into setter calls. When that object ends, the
 * parser pops itself so that the listener beneath it gets the following events.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonListenerAdapter;
import com.briroto.android.json.JsonTarget;
import com.briroto.android.json.JsonValue;

class LinkedAccountParser extends JsonListenerAdapter
{
    private JsonTarget listener;
    /**
     * The depth of the account object. Values nested deeper than this are ignored.
     */
    private int expectedIndex;
    private ContactEntry2 linkedAccount;
    /**
     * Set by onKey, so each value is read against the key that came just before it.
     */
    private String currentKey;

    public LinkedAccountParser(JsonTarget listener, int expectedIndex, ContactEntry2 linkedAccount)
    {
        // Save off parameters
        this.listener = listener;
        this.expectedIndex = expectedIndex;
        this.linkedAccount = linkedAccount;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onObjectStart(int depth)
    {
        return true;
    }

    @Override
    public boolean onObjectEnd(int depth)
    {
        // Only the end of the account object pops this parser. Nested objects that end at other
        // depths leave it in place.
        if (expectedIndex == depth)
        {
            this.listener.pop();
        }
        return true;
    }

    @Override
    public boolean onValue(int depth, JsonValue value)
    {
        // Determine which key-value combination we have
        if ((expectedIndex == depth) && (null != linkedAccount))
        {
            if (currentKey.equals("type"))
            {
                linkedAccount.setType(value.getString(true));
            }
            else if (currentKey.equals("id"))
            {
                linkedAccount.setId(value.getString(true));
            }
            else if (currentKey.equals("username"))
            {
                linkedAccount.setUserName(value.getString(true));
            }
            else if (currentKey.equals("displayname"))
            {
                linkedAccount.setDisplayName(value.getString(true));
            }
            else if (currentKey.equals("auth_enabled"))
            {
                // Uses 1 and 2 for the two boolean values, so 0 remains free to mean unknown and
                // is skipped by mergeFrom.
                if (value.getBoolean())
                {
                    linkedAccount.setAuthMode(1);
                }
                else
                {
                    linkedAccount.setAuthMode(2);
                }
            }
            else if (currentKey.equals("status"))
            {
                // Only "ok" (1) and "refresh_required" (2) are recognized. Any other string leaves
                // status unchanged.
                String status = value.parseString(true);
                if (status.equals("ok"))
                {
                    linkedAccount.setStatus(1);
                }
                else if (status.equals("refresh_required"))
                {
                    linkedAccount.setStatus(2);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKey(int depth, String value)
    {
        this.currentKey = value;
        return true;
    }
}

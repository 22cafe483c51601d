/*
 * Fills response fields from a streaming JSON parse by matching the inherited value key against
 * names at fixed nesting depths. "result" at depth 1 sets label, and "time", "error" and
 * "error_detail" at depth 2 set timestamp, code and token. An "items" array at depth 3 creates
 * items. Each object at depth 4 gets a LinkedAccount that is added to the list and filled by a
 * pushed LinkedAccountParser. items stays null when no such array arrives.
 */
package com.briroto.android.net;

import com.briroto.android.api.Participant2;
import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonValue;

public class ResponseParser extends RequestState
{
    public ResponseParser()
    {
        items = null;
    }

    @Override
    public boolean onArrayStart(int nestingLevel)
    {
        if (3 == nestingLevel)
        {
            if (value.equals("items"))
            {
                items = new GVector<Participant2>();
            }
        }
        return true;
    }

    @Override
    public boolean onArrayEnd(int nestingLevel)
    {
        return true;
    }

    @Override
    public boolean onObjectStart(int nestingLevel)
    {
        // Objects at depth 4 are ignored unless the items array has started.
        if ((4 == nestingLevel) && (items != null))
        {
            // Push in a LinkedAccount parser to parse the values of this object
            LinkedAccount account = new LinkedAccount(null);
            account.setState(2);
            target.pushListener(new LinkedAccountParser(target, nestingLevel, account));
            items.addElement(account);
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int nestingLevel)
    {
        if (1 == nestingLevel)
        {
            // Closing the top-level object pops this parser off target.
            target.pop();
        }
        return true;
    }

    @Override
    public boolean onValue(int nestingLevel, JsonValue jsonValue)
    {
        switch (nestingLevel)
        {
            case 1:
                if (value.equals("result"))
                {
                    label = jsonValue.getString(true);
                }
                break;

            case 2:
                if (value.equals("time"))
                {
                    timestamp = jsonValue.getLong();
                }
                else if (value.equals("error"))
                {
                    code = jsonValue.getString(true);
                }
                else if (value.equals("error_detail"))
                {
                    token = jsonValue.getString(true);
                }
                break;

            default:
                break;
        }

        return true;
    }

    public GVector<Participant2> items;
}

/*
 * Parses a groups reply from streaming JSON callbacks, choosing the field by nesting depth and by
 * the most recent key held in this.value. Depth 1 gives the result label, depth 2 the time and
 * error fields, and every depth-3 value is collected as a group ID. Closing the depth-1 object
 * pops target.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonValue;

class GroupsResponse extends RequestState
{
    public GVector<String> groupIds = new GVector<String>();

    @Override
    public boolean onValue(final int depth, final JsonValue value)
    {
        switch (depth)
        {
            case 1:
            {
                if (this.value.equals("result")) {
                    label = value.getString(true);
                }
                break;
            }

            case 2:
            {
                if (this.value.equals("time")) {
                    timestamp = value.getLong();
                } else if (this.value.equals("error")) {
                    code = value.getString(true);
                } else if (this.value.equals("error_detail")) {
                    token = value.getString(true);
                }
                break;
            }

            case 3:
            {
                // Depth-3 values are added without checking the key, in arrival order, so
                // duplicate IDs are kept.
                groupIds.addElement(value.getString(true));
                break;
            }

            default:
            {
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(final int depth)
    {
        if (1 == depth) {
            target.pop();
        }
        return true;
    }
}

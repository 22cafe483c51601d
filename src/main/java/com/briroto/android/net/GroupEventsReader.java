package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

/**
 * Streaming reader for the events reply; hashKey is the nesting depth, 1 for the outer object and
 * 2 for its fields.
 */
class GroupEventsReader extends RequestState
{
    public GroupResponse group;
    public GroupEventList events;

    @Override
    public boolean onValue(int hashKey, JsonValue value)
    {
        switch (hashKey)
        {
            case 1:
            {
                if (this.value.equals("result"))
                {
                    // The label is compared against "ok" by the requests, so it must be set before
                    // handleResponse runs.
                    this.label = value.getString(true);
                }
                break;
            }

            case 2:
            {
                if (this.value.equals("type"))
                {
                    // The type field decides which child parser takes over the nested body;
                    // pushing it onto target routes later values to it.
                    String type = value.parseString(true);
                    if (type.equals("group"))
                    {
                        // The child is built with depth 2 and shares target so it can pop itself
                        // when its object ends.
                        group = new GroupResponse(2);
                        group.target = target;
                        target.pushListener(group);
                    }
                    else if (type.equals("events"))
                    {
                        events = new GroupEventList();
                        events.target = target;
                        target.pushListener(events);
                    }
                    else
                    {
                        // Unknown or missing method type.
                        this.label = Helpers.key("failure");
                        this.code = Helpers.key("group");
                    }
                }
                else if (this.value.equals("time"))
                {
                    // Grab time stamp.
                    timestamp = value.getLong();
                }
                else if (this.value.equals("error"))
                {
                    // Reset the code.
                    code = value.getString(true);
                }
                else if (this.value.equals("error_detail"))
                {
                    // Reset the error.
                    token = value.getString(true);
                }
                break;
            }

            default:
            {
                break;
            }
        }

        // Handled.
        return true;
    }

    @Override
    public boolean onObjectEnd(int hashKey)
    {
        switch (hashKey)
        {
            // Closing the outer object finishes this reader on the target stack.
            case 1:
            {
                // Finished reading label object.
                target.pop();
                break;
            }

            default:
            {
                break;
            }
        }

        // Handled.
        return true;
    }
}

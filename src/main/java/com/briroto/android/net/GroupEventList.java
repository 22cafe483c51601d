package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

/**
 * Internal class GroupEventList.  Holds a vector of event entries received by
 * the client from the server.
 */
class GroupEventList extends RequestState
{
    // Public members.
    public long nextEventId;
    /**
     * Only events with a non-empty type are collected here.
     */
    public GVector<GroupEvent> events;

    // Constructor.
    public GroupEventList()
    {
        // Initialize members.
        nextEventId = 0;
        events = new GVector<GroupEvent>();
    }


    @Override
    public boolean onValue(int hashKey, JsonValue value)
    {
        switch (hashKey)
        {
            case 2:
            {
                // Grab the next id.
                if (this.value.equals("next"))
                {
                    // Grab the next event id.
                    nextEventId = value.getLong();
                }
                break;
            }

            // Fields arrive inside an event object opened by onObjectStart, so currentEvent is
            // never null here for well-formed input.
            case 4:
            {
                // Grab the event type.
                if (this.value.equals("type"))
                {
                    // Grab the event type.
                    currentEvent.type = value.getString(true);
                }
                // Grab the member.
                else if (this.value.equals("member"))
                {
                    // Grab the event member.
                    currentEvent.member = value.getString(true);
                }
                // Grab the invite.
                else if (this.value.equals("invite"))
                {
                    // Grab the event invite.
                    currentEvent.invite = value.getString(true);
                }
                break;
            }

            default:
            {
                // Not interested.
                break;
            }
        }

        // Handled.
        return true;
    }

    @Override
    public boolean onObjectStart(int hashKey)
    {
        switch (hashKey)
        {
            // Each event object starts a fresh entry with a generated invite id, used when the
            // server sends no invite field.
            case 4:
            {
                // Clear current event.
                currentEvent = new GroupEventEntry();

                // Set the invite id.
                currentEvent.invite = Helpers.createId();
                break;
            }

            default:
            {
                // Not interested.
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
            // End of the list object hands control back to the parent reader.
            case 2:
            {
                // Done with event list.
                target.pop();
                break;
            }

            case 4:
            {
                // Make sure the event has a valid type.
                if (!Helpers.isEmpty(currentEvent.type))
                {
                    // Add current event.
                    events.addElement(currentEvent);
                }
                break;
            }

            default:
            {
                // Not interested.
                break;
            }
        }

        // Handled.
        return true;
    }

    // Event currently being parsed.
    public GroupEvent currentEvent;
}

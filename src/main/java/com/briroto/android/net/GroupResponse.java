/*
 * Streams a group reply's JSON into fields. A depth-1 "result" sets the inherited label, and
 * depth-2 keys fill events, public, name, time and the error fields. Each depth-4 object becomes
 * one GroupMember: onObjectStart creates it, onValue fills its id and invite code, and onObjectEnd
 * keeps it only if it has an id. Closing the object at successStep depth pops the inherited
 * target.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

class GroupResponse
    extends RequestState
{
    public GroupResponse() {
        // The default successStep of 1 is the top-level object's depth, so target is popped when
        // the whole reply closes.
        successStep = 1;
        events = 0L;
        isPublic = false;
        tickets = new GVector<MessageSettings>();
    }

    public GroupResponse(int successStep) {
        this.successStep = successStep;
        events = 0L;
        isPublic = false;
        tickets = new GVector<MessageSettings>();
    }

    @Override
    public boolean onValue(int depth, JsonValue value)
    {
        switch (depth) {
        case 1: {
            if (this.value.equals("result")) {
                label = value.getString(true);
            }
        }
        break;

        case 2: {
            if (this.value.equals("events")) {
                events = value.getLong();
            }
            else if (this.value.equals("public")) {
                isPublic = value.getBoolean();
            }
            else if (this.value.equals("name")) {
                // name is taken only when getType returns 4; any other value type leaves it unset.
                if (4 == value.getType()) {
                    name = value.getString(false);
                }
            }
            else if (this.value.equals("time")) {
                timestamp = value.getLong();
            }
            else if (this.value.equals("error")) {
                code = value.getString(true);
            }
            else if (this.value.equals("error_detail")) {
                token = value.getString(true);
            }
        }
        break;

        case 4: {
            if (this.value.equals("id")) {
                ticket.setMemberId(value.getString(true));
            }
            else if (this.value.equals("invite")) {
                String invite = value.getString(true);
                // Only the part IdUtil.extractId returns is stored, not the whole invite string.
                ticket.setTicketCode(IdUtil.extractId(invite));
            }
        }
        break;

        default: {
        }
        break;
        }

        return true;
    }

    @Override
    public boolean onObjectStart(int depth)
    {
        if (4 == depth) {
            ticket = new GroupMember();
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int depth)
    {
        if (depth == successStep) {
            target.pop();
        }
        else if (4 == depth) {
            // A member whose id is blank is dropped here and never reaches tickets.
            if (!Helpers.isBlank(ticket.getMemberId()))
            {
                tickets.addElement(ticket);
            }
        }

        return true;
    }

    private int successStep;

    public long events;
    public boolean isPublic;
    public String name;
    public GVector<MessageSettings> tickets;
    private MessageSettings ticket;
}

/*
 * Parses an invite reply's JSON. A depth-1 "result" sets the inherited label, and depth-2 keys set
 * the invite code on a single GroupMember plus the time and error fields. Closing the top-level
 * object pops the inherited target.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

class InviteResponse
    extends RequestState
{
    public InviteResponse() {
        ticket = new GroupMember();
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
            if (this.value.equals("invite")) {
                // Unlike GroupResponse, the invite string is stored whole, without
                // IdUtil.extractId.
                ticket.setTicketCode(value.getString(true));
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

        default: {
        }
        break;
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int depth)
    {
        switch (depth) {
        case 1: {
            target.pop();
        }
        break;
        }

        return true;
    }

    public MessageSettings ticket;
}

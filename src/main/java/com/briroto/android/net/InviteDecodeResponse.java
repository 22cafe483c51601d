package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonValue;

/**
 * Holds the parsed invite reply; at most one of the three invite parsers is filled in, according
 * to "type".
 */
public class InviteDecodeResponse extends RequestState {
    public TicketParser ticketInvite;
    public GroupParser groupInvite;
    public InviteParser ticketRequest;

    protected InviteDecodeResponse() {
    }

    @Override
    public boolean onValue(int key, JsonValue t) {
        switch (key) {
            // Key is the nesting depth: 1 is the top-level object, 2 is the nested body.
            case 1:
                if (value.equals("result")) {
                    label = t.getString(true);
                }
                break;
            case 2:
                if (value.equals("type")) {
                    String type = t.parseString(true);
                    if (type.equals("ticket_invite")) {
                        // The child parser is pushed so it takes the rest of this object's fields.
                        ticketInvite = new TicketParser(target, key);
                        target.pushListener(ticketInvite);
                    } else if (type.equals("group_invite")) {
                        groupInvite = new GroupParser(target, key);
                        target.pushListener(groupInvite);
                    } else if (type.equals("ticket_request")) {
                        ticketRequest = new InviteParser(target, key);
                        target.pushListener(ticketRequest);
                    } else {
                        // An unknown type is reported like an unusable invite code, so the request
                        // follows the invite_code failure path.
                        label = Helpers.staticString("failure");
                        code = Helpers.staticString("invite_code");
                    }
                } else if (value.equals("time")) {
                    timestamp = t.getLong();
                } else if (value.equals("error")) {
                    code = t.getString(true);
                } else if (value.equals("error_detail")) {
                    token = t.getString(true);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int key) {
        // Unwind the stack
        if (1 == key) {
            target.pop();
        }
        return true;
    }
}

/*
 * Builds DevTools console message objects that share one shape: text, source set to console-api,
 * and level. The text comes from the caller, from ListenerEventFormatter.describe, or from an
 * invite that DevToolsSerializer writes and JsonUtils turns into a JSON string.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Invite;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ListenerEventFormatter;
import com.briroto.android.json.JsonUtils;

class ConsoleMessages
{

    public static GValue consoleMessage(String message, int level)
    {
        GValue console_message = GFactory.createIntValue(2);
        console_message.put(Helpers.key("text"), message);
        console_message.put(Helpers.key("source"), Helpers.key("console-api"));
        String protovolSeverity;
        // Maps the numeric level to a severity string: 3 gives debug, 4 gives warning, 5 and 6
        // give error, and any other value, for example 2 or 7, falls to log.
        switch (level)
        {
            case 3: protovolSeverity = Helpers.key("debug"); break;
            case 4: protovolSeverity = Helpers.key("warning"); break;
            case 5:
            case 6: protovolSeverity = Helpers.key("error"); break;
            default: protovolSeverity = Helpers.key("log"); break;
        }
        console_message.put(Helpers.key("level"), protovolSeverity);
        return console_message;
    }


    /**
     * The level is fixed at debug whatever the type. The text is ListenerEventFormatter.describe
     * called with null as its first argument and type, code and extra passed through.
     */
    public static GValue debugMessage(int type, int code, Object extra)
    {
        GValue console_message = GFactory.createIntValue(2);
        console_message.put(Helpers.key("text"), ListenerEventFormatter.describe(null, type, code, extra));
        console_message.put(Helpers.key("source"), Helpers.key("console-api"));
        console_message.put(Helpers.key("level"), Helpers.key("debug"));
        return console_message;
    }


    /**
     * Text is the invite ticket written in full, keyed form, then turned into one JSON string.
     */
    public static GValue sessionLogMessage(Invite invite, boolean force_dump, AppContext context)
    {
        GValue console_message = GFactory.createIntValue(2);
        GValue invite_ticket_obj = GFactory.createIntValue(2);
        // full is true and note is false, so the fields are written by key with their own types
        // and the JSON is an object rather than a flat name/value list.
        DevToolsSerializer.writeInviteTicket(invite, invite_ticket_obj, true, false);
        String json = JsonUtils.toJsonString(invite_ticket_obj);
        console_message.put(Helpers.key("text"), json);
        console_message.put(Helpers.key("source"), Helpers.key("console-api"));
        console_message.put(Helpers.key("level"), Helpers.key("log"));
        return console_message;
    }


    /**
     * Built the same way as sessionLogMessage, but the invite goes through writeInviteRequest. The
     * JSON therefore holds a request object and the ticket's access code, in place of a ticket
     * object.
     */
    public static GValue requestLogMessage(Invite invite, boolean force_dump, AppContext context)
    {
        GValue console_message = GFactory.createIntValue(2);
        GValue invite_request_obj = GFactory.createIntValue(2);
        DevToolsSerializer.writeInviteRequest(invite, invite_request_obj, true, false);
        String json = JsonUtils.toJsonString(invite_request_obj);
        console_message.put(Helpers.key("text"), json);
        console_message.put(Helpers.key("source"), Helpers.key("console-api"));
        console_message.put(Helpers.key("level"), Helpers.key("log"));
        return console_message;
    }
}

/*
 * Turns push events delivered through the Notifier callback into local broadcasts. Only events of
 * type 65542 are handled. The code's bits pick one intent (invite, viewer, data or refresh), and
 * each intent carries its payload in extras and is limited to this app's package.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Sample;
import com.briroto.android.api.Session;
import com.briroto.android.net.ServiceAccess;
import com.briroto.android.json.JsonUtils;

public class PushBroadcaster implements Notifier
{
    public static final String ACTION_INVITE    = "com.briroto.android.hal.push.INVITE";
    public static final String ACTION_VIEWER    = "com.briroto.android.hal.push.VIEWER";
    public static final String ACTION_DATA      = "com.briroto.android.hal.push.DATA";
    public static final String ACTION_REFRESH   = "com.briroto.android.hal.push.REFRESH";

    public static final String EXTRA_CODE   = "code";
    public static final String EXTRA_UID    = "uid";
    public static final String EXTRA_PID    = "pid";
    public static final String EXTRA_NAME   = "name";
    public static final String EXTRA_VALUE  = "value";
    public static final String EXTRA_FLAGS  = "flags";

    private Context context;

    /**
     * Create broadcaster for incoming push messages
     */
    public PushBroadcaster(Context context)
    {
        // Store context
        this.context = context;
    }

    /**
     * The bits are tested in the order 1, 4, 8, 0x10, and only the first one set is broadcast; for
     * example, code 9 (bits 1 and 8) sends only the invite. The type of object depends on the bit:
     * a String for invite, a ServiceAccess for data and a Long for refresh.
     */
    public void dispatchEvent(Session session, int type, int code, Object object)
    {
        // Check event to see if need to notify
        if (65542 == type)
        {
            if (0 != (code & 1))
            {
                // First grab the invite code
                String binary = (String)object;

                // Broadcast invite message with code
                Intent invite_intent = new Intent(ACTION_INVITE);
                // setPackage delivers the broadcast only to receivers in this application's
                // package.
                invite_intent.setPackage(context.getPackageName());
                invite_intent.putExtra(EXTRA_CODE, binary);
                context.sendBroadcast(invite_intent);
            }
            else if (0 != (code & 4))
            {
                // Only broadcast when the service is active
                if (BrirotoService.isActive(context))
                {
                    Intent viewer_intent = new Intent(ACTION_VIEWER);
                    viewer_intent.setPackage(context.getPackageName());
                    context.sendBroadcast(viewer_intent);
                }
            }
            else if (0 != (code & 8))
            {
                // Get push payload
                ServiceAccess access = (ServiceAccess)object;

                // Take the data entry from the payload
                Sample data = access.getPlaceList();

                Intent data_intent = new Intent(ACTION_DATA);
                data_intent.setPackage(context.getPackageName());
                // The uid extra is the id of the access's ticket source; pid and name come from
                // the place-list sample.
                data_intent.putExtra(EXTRA_UID, access.getTicketSource().getId());
                data_intent.putExtra(EXTRA_PID, data.getPid());
                data_intent.putExtra(EXTRA_NAME, data.getName());
                // The sample value is sent as a JSON string, so a value of any type fits in a
                // single string extra.
                data_intent.putExtra(EXTRA_VALUE, JsonUtils.toJsonString(data.getValue()));
                context.sendBroadcast(data_intent);
            }
            else if (0 != (code & 0x10))
            {
                // Get flags for triggering the refresh
                Long flags = (Long)object;

                Intent refresh_intent = new Intent(ACTION_REFRESH);
                refresh_intent.setPackage(context.getPackageName());
                // Unboxed to a primitive long extra, so receivers read it with getLongExtra.
                refresh_intent.putExtra(EXTRA_FLAGS, flags.longValue());
                context.sendBroadcast(refresh_intent);
            }
        }
    }
}

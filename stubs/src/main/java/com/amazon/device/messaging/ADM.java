// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM (a device library, not
// served here): asks the device's messaging service for a registration id, which comes back as an
// ADMMessageHandlerBase.ACTION_REGISTRATION intent.
package com.amazon.device.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ADM
{
    public static final String ACTION_REGISTER = "com.amazon.device.messaging.intent.REGISTER";
    public static final String SERVICE_PACKAGE = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context)
    {
        this.context = context;
    }

    public boolean isSupported()
    {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    public void startRegister()
    {
        final Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(SERVICE_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(intent);
    }
}

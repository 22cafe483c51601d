// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageReceiver (a device
// library, not served here): a manifest receiver that hands ADM intents to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass)
    {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Intent service = new Intent(intent);
        service.setClass(context, handlerClass);
        context.startService(service);
    }
}

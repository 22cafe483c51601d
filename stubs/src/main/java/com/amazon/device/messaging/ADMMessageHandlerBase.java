// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageHandlerBase (a device
// library, not served here): the service that ADMMessageReceiver starts; it sorts the ADM intents
// into registration results and messages.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    protected ADMMessageHandlerBase(String name)
    {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        if (null == intent) return;
        if (ACTION_REGISTRATION.equals(intent.getAction()))
        {
            if (null != intent.getStringExtra("error")) onRegistrationError(intent.getStringExtra("error"));
            else if (null != intent.getStringExtra("unregistered")) onUnregistered(intent.getStringExtra("unregistered"));
            else if (null != intent.getStringExtra("registration_id")) onRegistered(intent.getStringExtra("registration_id"));
        }
        else if (ACTION_RECEIVE.equals(intent.getAction()))
        {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);
    protected abstract void onRegistrationError(String errorId);
    protected abstract void onRegistered(String registrationId);
    protected abstract void onUnregistered(String registrationId);
}

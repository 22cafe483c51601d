package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.briroto.android.net.ArrivalTracker2;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.ObjectFactory;

/**
 * Amazon Device Messaging counterpart of GcmReceiver: the registration id goes to the service and
 * push payloads to the service, or to the app as broadcasts while no service runs.
 */
public class AdmMessageHandler extends ADMMessageHandlerBase
{
    public AdmMessageHandler()
    {
        super(AdmMessageHandler.class.getName());
    }

    public static void register(Context context)
    {
        try
        {
            final ADM adm = new ADM(context);
            if (adm.isSupported())
            {
                adm.startRegister();
            }
        }
        catch (Throwable ignore)
        {
        }
    }

    @Override
    protected void onRegistered(String registrationId)
    {
        if (null != BrirotoService.instance)
        {
            BrirotoService.instance.setPushRegistrationId(registrationId);
        }
    }

    @Override
    protected void onUnregistered(String registrationId)
    {
        DiagLog.log(1, "[AdmMessageHandler::onUnregistered] Unregistered from ADM");
    }

    @Override
    protected void onRegistrationError(String errorId)
    {
        DiagLog.log(1, "[AdmMessageHandler::onRegistrationError] " + errorId);
    }

    @Override
    protected void onMessage(Intent intent)
    {
        try
        {
            final String payload = intent.getStringExtra("payload");
            if (Helpers.isEmpty(payload)) return;

            if (null == BrirotoService.instance)
            {
                final ArrivalTracker2 tracker = ObjectFactory.createStorage(this, null);
                tracker.addListener(new PushBroadcaster(this));
                tracker.handleNotification(payload);
                return;
            }

            BrirotoService.instance.handlePushPayload(payload);
        }
        catch (Throwable ignore)
        {
            DiagLog.logThrowable(ignore, false);
        }
    }
}

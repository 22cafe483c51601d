package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.net.AppContext;

/**
 * Platform set-up for a started session: registers the device for push messages through the
 * channel of the device (Amazon device messaging on Kindle, Google cloud messaging elsewhere).
 */
public class PlatformActions
{
    public static void perform(AppContext session)
    {
        Context context = session.getContext().getContext();
        if (DeviceInfo.KINDLE_CHANNEL.equals(DeviceInfo.getChannel()))
        {
            new ServiceStarter().start(context);
        }
        else
        {
            GcmReceiver.registerForPush();
        }
    }
}

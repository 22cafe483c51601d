package com.briroto.android.hal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.briroto.android.net.DiagLog;

import java.util.ArrayList;

/**
 * Sends text messages (SMS) for the session: request(address, text, listener) sends the text in
 * as many parts as needed and tells the listener once every part has been reported. Its status
 * (getPendingCount, as the session and the invite sender read it) is 1 when texts can be sent
 * here, 3 when the device has no way to send them.
 */
class PlatformServiceRequester implements ServiceRequester
{
    private static final String ACTION_SENT = "com.briroto.android.hal.sms.SENT";

    private final Context context;
    private int nextId = 0;

    public PlatformServiceRequester(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public int getPendingCount()
    {
        return SmsSenderHelper.isSmsSupported() ? 1 : 3;
    }

    public boolean request(String dataType, String contentData, final CompletionListener multiListener)
    {
        if (Helpers.isEmpty(dataType) || (null == contentData) || !SmsSenderHelper.isSmsSupported()) return false;
        try
        {
            Object manager = SmsSenderHelper.getDefaultSmsManager();
            ArrayList<String> parts = SmsSenderHelper.divideMessage(manager, contentData);
            if ((null == manager) || (null == parts) || parts.isEmpty()) return false;

            final String action = ACTION_SENT + "." + context.getPackageName() + "." + nextRequestId();
            final int count = parts.size();
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(count);
            for (int i = 0; i < count; ++i)
            {
                Intent intent = new Intent(action).setPackage(context.getPackageName());
                sentIntents.add(PendingIntent.getBroadcast(context, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            BroadcastReceiver receiver = new BroadcastReceiver()
            {
                private int reported = 0;
                private int failure = Activity.RESULT_OK;

                @Override
                public void onReceive(Context ctx, Intent intent)
                {
                    if (Activity.RESULT_OK != getResultCode()) failure = getResultCode();
                    if (++reported < count) return;
                    try { context.unregisterReceiver(this); } catch (Throwable ignore) { }
                    boolean ok = (Activity.RESULT_OK == failure);
                    if (null != multiListener)
                    {
                        multiListener.onFinish(ok, failure, ok ? null : "sms send failed: " + failure, null);
                        if (ok) multiListener.onSuccess();
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= 26) context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            else context.registerReceiver(receiver, new IntentFilter(action));
            SmsSenderHelper.sendMultipartTextMessage(manager, dataType, null, parts, sentIntents, null);
            return true;
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        return false;
    }

    private synchronized int nextRequestId()
    {
        return ++nextId;
    }
}

package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.net.DiagLog;

/**
 * SMS sync timer: schedule(since, listener) reads the inbox messages newer than 'since' and then
 * every message that arrives, handing each to listener.onResult(true, time, sender, body) and the
 * newest time seen to listener.onTaskComplete(null, time). Runs until stop().
 */
class PlatformAlarm extends BroadcastReceiver implements Alarm
{
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskListener listener;
    private boolean registered = false;

    public PlatformAlarm(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public void schedule(final long millis, TaskListener listener)
    {
        stop();
        this.listener = listener;
        try
        {
            context.registerReceiver(this, new IntentFilter(SMS_RECEIVED));
            registered = true;
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        final TaskListener target = listener;
        HalFactory.createWorkerThread(new Runnable()
        {
            public void run()
            {
                readInbox(millis, target);
            }
        }).start();
    }

    public void stop()
    {
        listener = null;
        if (registered)
        {
            registered = false;
            try { context.unregisterReceiver(this); } catch (Throwable ignore) { }
        }
    }

    private void readInbox(long since, TaskListener target)
    {
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(INBOX_URI, new String[] { "date", "address", "body" },
                "date > ?", new String[] { Long.toString(since) }, "date ASC");
            while ((null != cursor) && cursor.moveToNext())
            {
                deliver(target, cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        finally
        {
            if (null != cursor) cursor.close();
        }
    }

    private void deliver(final TaskListener target, final long time, final String sender, final String body)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                // Messages for a stopped or rescheduled alarm are dropped
                if (target != listener) return;
                target.onResult(true, time, sender, body);
                target.onTaskComplete(null, time);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        TaskListener target = listener;
        Bundle extras = intent.getExtras();
        if ((null == target) || (null == extras)) return;
        Object[] pdus = (Object[]) extras.get("pdus");
        if (null == pdus) return;
        for (Object pdu : pdus)
        {
            Object message = SmsReaderHelper.createFromPdu((byte[]) pdu);
            if (null == message) continue;
            long time = SmsReaderHelper.getTimestampMillis(message);
            deliver(target, (0 != time) ? time : Clock.getTime(),
                SmsReaderHelper.getDisplayOriginatingAddress(message), SmsReaderHelper.getDisplayMessageBody(message));
        }
    }
}

/*
 * Registers the app for Google cloud push messages and handles the resulting broadcasts.
 * registerForPush sends a registration request only when the service instance exists, the receiver
 * is declared and no push ID is stored yet. A REGISTRATION reply either stores the new ID on the
 * service or schedules a retry with a doubling delay. RECEIVE broadcasts from the expected sender
 * are passed to the running service or, when none exists, to a standalone tracker.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.briroto.android.net.ArrivalTracker2;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TicketSession;

public class GcmReceiver extends BroadcastReceiver
{
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    
    public static final String RECEIVER_CLASS = "com.briroto.android.hal.GcmReceiver";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    
    /**
     * Retries stop once retryCount reaches this limit; with the 3000 ms start and doubling,
     * retries fire after 3, 6, 12 and 24 seconds.
     */
    public static final int MAX_RETRIES = 4;
    
    public static void registerForPush()
    {
        try
        {
            // Below API level 8 no registration is attempted.
            if (Build.VERSION.SDK_INT < 8) return;
            if (null == BrirotoService.instance) return;
            
            Context context = BrirotoService.instance.getPlatformContext().getContext();
            
            // Is the receiver available to receive messages?
            if (!PermissionChecker.hasReceiver(context, RECEIVE_ACTION, RECEIVER_CLASS))
            {
                return;
            }
            
            TicketSession session = BrirotoService.instance.getSession();
            if (null != session.getPushId())
            {
                // Already registered for push messages
                return;
            }
            
            // new Handler() binds to the calling thread's Looper and is kept for later retries; if
            // that thread has no Looper it throws, and the catch below ends the attempt.
            if (null == retryHandler)
            {
                retryHandler = new Handler();
            }
            
            sendRegistrationRequest(context);
        }
        catch (Throwable ignore)
        {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
            // A registration ID was returned
            handleRegistration(context, intent);
        }
        else if (intent.getAction().equals(RECEIVE_ACTION))
        {
            try
            {
                // Messages whose "from" extra is not SENDER_ID are dropped before the payload is
                // read.
                if (!SENDER_ID.equals(intent.getStringExtra("from")))
                {
                    return;
                }
                
                // A message was received
                String payload = intent.getStringExtra("payload");
                if (Helpers.isEmpty(payload)) return;
                            
                // If briroto service is not being used
                if (null == BrirotoService.instance)
                {
                    // Without the service, a tracker is built just for this payload, and the
                    // PushBroadcaster listener is added before handleNotification so it sees the
                    // outcome.
                    ArrivalTracker2 tracker = ObjectFactory.createStorage(context, null);
                    tracker.addListener(new PushBroadcaster(context));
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

    private static Handler retryHandler = null;
        
    /**
     * Any exception from building or starting the request is swallowed, and no retry is scheduled
     * for it.
     */
    private static void sendRegistrationRequest(Context context)
    {
        try
        {
            // Start GSF to get a registration ID
            DiagLog.log(1, "[GCMReceiver::reristerForPUSH] Registering for PUSH...");
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage(GSF_PACKAGE);
            // The "app" extra carries an immutable PendingIntent tied to this app's context, and
            // "sender" carries SENDER_ID.
            intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            intent.putExtra("sender", SENDER_ID);
            context.startService(intent);
        }
        catch (Throwable ignore)
        {
        }
    }

    /**
     * Error replies and replies without an ID each schedule a retry; a non-empty ID is passed to
     * the service through setPushRegistrationId.
     */
    private void handleRegistration(Context context, Intent intent) 
    {
        try
        {
            DiagLog.log(1, "[GCMReceiver::handleRegistration] Processing registration intent...");

            // If briroto service not there skip
            if (null == BrirotoService.instance)
                return;

            // Check for generic errors
            if ((intent.getStringExtra("error") != null))
            {
                DiagLog.log(1, "[GCMReceiver::handleRegistration] Generic registration error encountered");
                scheduleRetry();
                return;
            }
            
            // Get the id out and try to register
            String registrationId = intent.getStringExtra("registration_id");
            if (Helpers.isEmpty(registrationId))
            {
                DiagLog.log(1, "[GCMReceiver::handleRegistration] Registration ID was not found");
                scheduleRetry();
                return;
            }
            
            // Make the registration request
            BrirotoService.instance.setPushRegistrationId(registrationId);
        }
        catch (Throwable ignore)
        {
        }
    }
    
    /**
     * Shared static state: GcmRetryTask increments the count and doubles the delay before each
     * retry, so the values persist across receiver instances within the process.
     */
    static int retryCount = 0;
    static long retryDelay = 3000;
    
    /**
     * Posts one retry after the current delay unless MAX_RETRIES have already run; e.g. the third
     * retry is posted at retryCount 2 with a 12000 ms delay.
     */
    private void scheduleRetry()
    {
        if (retryCount >= MAX_RETRIES)
            return;
        //schedule retry for exponential back-off
        if (null == retryHandler) retryHandler = new Handler();
        retryHandler.postDelayed(new GcmRetryTask(this), retryDelay);
    }
}

package com.briroto.android.hal;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.net.TicketSession;
import com.briroto.android.ui.BrirotoNotifier;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The SDK's Android service: hosts the app's session (static session) while it runs, shows its
 * notifications, takes push messages and the registration id, and carries out the notification
 * actions. Their intents carry a JSON action {key: "expire"|"clear"|"launch"|"reply", where the key
 * is ACTION_KEY or the one the notification writes,
 * "tid": ticket id, "nid": notification id}; a reply also carries the request's "code" and "duration".
 */
public class BrirotoService extends Service
{
    public static final String ACTION_KEY = "action";

    public static volatile BrirotoService instance = null;
    public static volatile Session session = null;

    private PlatformContext platformContext;
    private BrirotoNotifier notifier;

    public static boolean isActive(Context context)
    {
        if (null != instance) return true;
        try
        {
            // The service may run in another process of the app
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : services)
            {
                if (BrirotoService.class.getName().equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName()))
                {
                    return true;
                }
            }
        }
        catch (Throwable ignore)
        {
        }
        return false;
    }

    public static Intent getServiceIntent(Context context)
    {
        return new Intent(context, BrirotoService.class);
    }

    public static Intent createLaunchIntent(Context context)
    {
        return createActionIntent(context, "launch", null);
    }

    public static Intent createReplyIntent(Context context, TicketInternal ticket)
    {
        Intent intent = createActionIntent(context, "reply", (null == ticket) ? null : ticket.getId());
        try
        {
            // The reply answers the request by its code, for as long as it asks
            JSONObject json = new JSONObject(intent.getAction());
            json.put("code", ticket.getAccessCode()).put("duration", ticket.getDuration());
            intent.setAction(json.toString());
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        return intent;
    }

    private static Intent createActionIntent(Context context, String action, String tid)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(ACTION_KEY, action);
            if (null != tid) json.put("tid", tid);
            Intent intent = getServiceIntent(context);
            intent.setAction(json.toString());
            return intent;
        }
        catch (Throwable t)
        {
            return getServiceIntent(context);
        }
    }

    public PlatformContext getPlatformContext()
    {
        return platformContext;
    }

    /** The session's ticket session (its stored account and push id), as GcmReceiver reads it. */
    public TicketSession getSession()
    {
        return (session instanceof AppContext) ? ((AppContext) session).getTicketSession() : null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        platformContext = HalFactory.createStore(this);
        instance = this;
        attachSession();
    }

    @Override
    public void onDestroy()
    {
        if (null != notifier)
        {
            notifier.detach();
            notifier = null;
        }
        if (null != session)
        {
            session.stop();
            session = null;
        }
        if (this == instance) instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The host names the API host and its key in the extras of the intent that starts us
        if ((null == session) && (null != intent) && intent.hasExtra("host"))
        {
            session = ObjectFactory.createSessionFromContext(this, intent.getStringExtra("host"), intent.getStringExtra("key"), null);
            session.start();
        }
        attachSession();
        if ((null != intent) && (null != intent.getAction()) && intent.getAction().startsWith("{"))
        {
            handleAction(intent.getAction());
        }
        return START_STICKY;
    }

    /**
     * Shows the session's notifications once a session is there.
     */
    private void attachSession()
    {
        if ((null == notifier) && (null != session))
        {
            notifier = new BrirotoNotifier();
            notifier.attach(this, session);
        }
    }

    private void handleAction(String text)
    {
        try
        {
            JSONObject json = new JSONObject(text);
            String action = json.optString(ACTION_KEY, null);
            if (null == action)
            {
                // Any other key that is neither the ticket nor the notification id names the action
                for (Iterator<String> keys = json.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    if (!"tid".equals(key) && !"nid".equals(key)) action = json.optString(key, null);
                }
            }
            String tid = json.optString("tid", null);
            if (json.has("nid") && (null != session))
            {
                // The notifier dismisses the notification the action came from
                session.dispatchEvent(session, 131074, 0x20, json.optLong("nid"));
            }
            if ("expire".equals(action))
            {
                Ticket ticket = findTicket(tid);
                if ((null != ticket) && !ticket.isExpired())
                {
                    // A duration of zero with no message and no destination expires the ticket
                    ticket.modify(0, null, null);
                }
            }
            else if ("reply".equals(action) && (null != session))
            {
                // Answers the request with a ticket of the asked duration, whose invite the server ties to
                // the request by its code; the request's notification goes
                TicketInternal reply = (TicketInternal) BrirotoFactory.createTicket(json.optInt("duration"), null, null);
                reply.setAccessCode(json.optString("code", null));
                reply.addInvite(BrirotoFactory.createInvite(6, null, null));
                session.addTicket(reply);
                session.dispatchEvent(session, 131074, 4, 0L);
            }
            else if ("launch".equals(action))
            {
                // The user is taken to the app, where the received ticket is shown; a tap that names its
                // notification (a request's) has dismissed that one above
                if ((null != session) && !json.has("nid")) session.dispatchEvent(session, 131074, 1, 0L);
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (null != launch)
                {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (null != tid) launch.putExtra("tid", tid);
                    startActivity(launch);
                }
            }
            // "clear": the notification was dismissed; dismissing it above is all there is to do
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
    }

    private Ticket findTicket(String tid)
    {
        if ((null == session) || Helpers.isEmpty(tid) || (null == session.getHistoryManager())) return null;
        return session.getHistoryManager().getTicketById(tid);
    }

    public void handlePushPayload(String payload)
    {
        if (session instanceof AppContext)
        {
            ((AppContext) session).handleRemoteNotification(payload);
        }
    }

    public void setPushRegistrationId(String registrationId)
    {
        if (session instanceof AppContext)
        {
            ((AppContext) session).registerDeviceToken(registrationId);
        }
    }
}

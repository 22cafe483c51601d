/*
 * Manages activity-recognition updates for a set of listeners that share one client connection and
 * one private broadcast receiver. The constructor checks availability and builds a package-scoped
 * action name and intent. registerListenerTimed gives each listener a ListenerState with its own
 * request code, and on the first listener it connects and registers the receiver;
 * unregisterListener tears both down after the last. Pending intents are created only while
 * connected, either at registration or later in onConnected, and onDisconnected forgets them so
 * the next connection recreates them.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.briroto.android.hal.play.activity.ActivityClient;
import com.briroto.android.hal.play.services.ConnectionFailedListener;
import com.briroto.android.hal.play.services.ConnectionListener;
import com.briroto.android.hal.play.services.ConnectionResultInfo;
import com.briroto.android.hal.play.services.PlayPermissions;
import com.briroto.android.hal.play.services.PlayServicesCheck;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Delivers activity recognition updates to registered listeners.
 */
class
ActivityUpdateManager
    implements Scheduler, ConnectionListener, ConnectionFailedListener
{
    public static boolean
    isSupported(
        Context context
    )
    {
        try
        {
            // Each check short-circuits to false, and any exception thrown by the checks also
            // yields false through the catch below.
            if (!PlayServicesCheck.isInstalled(context))
            {
                return false;
            }
            else if (!PlayServicesCheck.isVersionAtLeast(context, 4000000))
            {
                return false;
            }
            else if (!ActivityClient.isSupported(context))
            {
                return false;
            }
            else if (!PermissionChecker.hasPermission(context, PlayPermissions.ACTIVITY_PERMISSION))
            {
                return false;
            }

            return true;
        }
        catch (Throwable ignore)
        {
        }

        return false;
    }

    public
    ActivityUpdateManager(
        Context context
    )
    {
        // Grab the context
        this.context = context;

        // Are we available?
        enabled = isSupported(context);
        // When unsupported, client, listeners, actionName and intent stay null;
        // registerListenerTimed and unregisterListener test enabled first, so they never touch
        // them.
        if (!enabled)
        {
            return;
        }

        // Activity client
        this.connected = false;
        this.client    = new ActivityClient(context, this, this);

        // Listeners
        this.listeners = new Hashtable<SizeListener, ListenerState>();

        // Action information
        this.actionName = buildActionName();
        // buildIntent reads actionName, so it has to be built second.
        this.intent     = buildIntent();
    }

    public boolean
    isAvailable()
    {
        return enabled;
    }

    public void
    registerListenerTimed(
        SizeListener listener,
        long intervalMsecs
    )
    {
        // Not available or already registered?
        if (   !enabled
            || listeners.containsKey(listener))
        {
            return;
        }

        // Add the listener and setup the state
        ListenerState state   = new ListenerState(this);
        state.intervalMsecs   = intervalMsecs;
        // Request codes increase with each registration and are never reused, which keeps every
        // listener's PendingIntent distinct. For example, the first three listeners get codes 0, 1
        // and 2.
        state.requestCode     = nextRequestCode++;
        listeners.put(listener, state);

        // First item?  Connect to activity recognition and set up receiver
        if (1 == listeners.size())
        {
            client.connect();
            receiver = new ActivityReceiver(this);
            // The receiver is not exported, and buildIntent restricts delivery to this package, so
            // only this app's own pending intents reach it.
            if (android.os.Build.VERSION.SDK_INT >= 26) context.registerReceiver(receiver, new IntentFilter(actionName), Context.RECEIVER_NOT_EXPORTED);
            else context.registerReceiver(receiver, new IntentFilter(actionName));
        }

        // If we're already connected, then create intent
        if (connected)
        {
            state.pendingIntent = createPendingIntent(state.requestCode, intervalMsecs);
        }
    }

    public void
    unregisterListener(
        SizeListener listener
    )
    {
        // Not available?
        if (!enabled)
        {
            return;
        }

        // Not registered?
        ListenerState state = listeners.get(listener);
        if (null == state)
        {
            return;
        }

        // Remove from our list
        listeners.remove(listener);

        // Clean up request from client if necessary
        if (   connected
            && (null != state.pendingIntent))
        {
            // Only listeners whose request was actually made need removal; a null pendingIntent
            // means updates were never requested for it.
            client.removeUpdates(state.pendingIntent);
        }

        // Last one?  Disconnect from client and remove receiver
        if (0 == listeners.size())
        {
            // connected is cleared directly here so that the next first registration waits for
            // onConnected again before requesting updates.
            client.disconnect();
            connected   = false;
            context.unregisterReceiver(receiver);
            receiver    = null;
        }
    }

    /*package*/ final int
    toActivityType(
        int androidType
    )
    {
        // Map the detected activity type to our activity code
        switch (androidType)
        {
            // Maps platform type codes to this module's codes. For example, 3 becomes 4 and 5
            // stays 5, while 4 and any unlisted value fall through to 0.
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 5: return 5;
        }

        return 0;
    }

    private Context         context;
    private boolean         enabled;
    private ActivityClient  client;
    private boolean         connected;
    private String          actionName;
    private Intent          intent;
    /*package*/ Hashtable<SizeListener, ListenerState> listeners;
    private ActivityReceiver    receiver;
    /**
     * Starts at 0 as the default int value and only increases.
     */
    private int             nextRequestCode;

    private static final String ACTIVITY_ACTION   = "com.briroto.android.hal.activity.CHANGED";


    //-------------------------------------------------------------------------
    // Helpers
    //-------------------------------------------------------------------------

    private PendingIntent
    createPendingIntent(
        int  requestCode,
        long intervalMsecs
    )
    {
        // Create a pending intent (mutable: Play services adds the activity result)
        PendingIntent intent = PendingIntent.getBroadcast(context, requestCode, this.intent, PendingIntent.FLAG_MUTABLE);
        // The update request is made before returning, so a non-null pendingIntent in
        // ListenerState always means updates were requested on this connection.
        client.requestUpdates(intervalMsecs, intent);
        return intent;
    }

    private String
    buildActionName()
    {
        // The package name and this object's identity hash make the action unique per app and per
        // manager instance, so two managers never receive each other's updates.
        return ACTIVITY_ACTION + "_" + context.getPackageName() + "_" + hashCode();
    }

    private Intent
    buildIntent()
    {
        // Create the intent with which we're going to get the data we want
        // NOTE: Set the package so it's a private message
        Intent intent = new Intent(actionName);
        intent.setPackage(context.getPackageName());
        return intent;
    }


    //-------------------------------------------------------------------------
    // Connection callbacks
    //-------------------------------------------------------------------------

    public void
    onConnected(
        Bundle connectionHint
    )
    {
        connected = true;

        // Connected -- go through the listeners and create requests if need be
        Iterator<Map.Entry<SizeListener, ListenerState>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext())
        {
            ListenerState state = iterator.next().getValue();
            // Listeners registered while disconnected have no pending intent yet. Those that
            // already hold one are skipped, so no duplicate request is made.
            if (null == state.pendingIntent)
            {
                state.pendingIntent = createPendingIntent(state.requestCode, state.intervalMsecs);
            }
        }
    }

    public void
    onDisconnected()
    {
        connected = false;

        // Disconnected -- go through the listeners and clear pending intents
        Iterator<Map.Entry<SizeListener, ListenerState>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext())
        {
            // Clearing every intent makes onConnected re-request all listeners after reconnecting,
            // and keeps unregisterListener from removing updates on a dropped connection.
            iterator.next().getValue().pendingIntent = null;
        }
    }

    /**
     * Failures are ignored here: connected stays false and no pending intents are created until a
     * later onConnected.
     */
    public void
    onConnectionFailed(
        ConnectionResultInfo result
    )
    {
    }
}

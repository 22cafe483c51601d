/*
 * Handles region broadcasts when no BrirotoService instance exists, re-sending each triggering
 * geofence as an app-level broadcast that carries the region id and the transition.
 * dispatchRegionIntent takes such a broadcast together with a Session and forwards it to the
 * session's location manager. GeofenceReceiver listens on the same ACTION_REGION action.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.CoreSession;
import com.briroto.android.api.Session;
import com.briroto.android.hal.gms.common.PlayServicesCheck;
import com.briroto.android.hal.gms.location.Geofence;
import com.briroto.android.hal.gms.location.GeofencingClient;

import java.util.List;

public class ProximityBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Same string as ProximityManager's REGION_ACTION; its per-region actions add a suffix, which
     * ProximityReceiver and GeofenceReceiver accept through startsWith.
     */
    public final static String ACTION_REGION = "com.briroto.android.hal.proximity.REGION";
    public final static String ACTION_REGION_APP = "com.briroto.android.app.proximity.REGION";

    public final static String EXTRA_REGION_ID = "region_id";
    public final static String EXTRA_TRANSITION = "transition";

    public ProximityBroadcastReceiver()
    {
        super();
        // Initialises PlayServicesCheck each time this receiver is constructed, before any
        // onReceive.
        PlayServicesCheck.init();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // If the action matches
            if(ACTION_REGION.equals(intent.getAction()))
            {
                // Only an exact action match reaches here, and a non-null BrirotoService.instance
                // means the broadcast is left unhandled by this receiver.
                if(null == BrirotoService.instance)
                {
                    handleIntent(context, intent);
                }
            }
        }
        catch (Throwable ex)
        {
            // Bad intent data.
        }
    }

    private void handleIntent(Context context, Intent intent)
    {
        // If this is an error, ignore it
        if(GeofencingClient.hasError(intent))
        {
        }
        else
        {
            final int transition = GeofencingClient.getTransition(intent);
            if(0 != (transition & 0x03)) // enter (1) or exit (2)
            {
                final List<Geofence> gfences = GeofencingClient.getTriggeringGeofences(intent);
                final int len = gfences.size();

                // Transitioned: go through collection and report everything
                for(int i=0; i<len; i++)
                {
                    // Transition 1 stays 1, while 2 and 3 both become 2; each id gets its own
                    // broadcast.
                    broadcastTransition(context, gfences.get(i).getId(), (1 == transition) ? 1 : 2);
                }
            }
        }
    }

    private void broadcastTransition(Context context, String id, int transition)
    {
        final Intent intent = new Intent(ACTION_REGION_APP);
        // Setting the package limits delivery of the re-broadcast to this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGION_ID, id);
        intent.putExtra(EXTRA_TRANSITION, transition);
        context.sendBroadcast(intent);
    }

    public static void dispatchRegionIntent(Intent intent, Session session)
    {
        try
        {
            // If the action matches
            if(ProximityBroadcastReceiver.ACTION_REGION_APP.equals(intent.getAction()))
            {
                final String id = intent.getStringExtra(ProximityBroadcastReceiver.EXTRA_REGION_ID);
                // -1 when the extra is missing; the value is passed on unchanged.
                final int transition = intent.getIntExtra(ProximityBroadcastReceiver.EXTRA_TRANSITION, -1);

                final CoreSession cs = session.getLocationManager();
                // When the session has no location manager, the transition is dropped.
                if(null != cs)
                {
                    cs.onRegionTransition(id, transition);
                }
            }
        }
        catch (Throwable ex)
        {
            // Bad intent data.
        }
    }
}

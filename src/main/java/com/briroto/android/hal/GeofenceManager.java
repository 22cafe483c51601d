/*
 * Registers circular regions with Play services geofencing and reports enter and exit events to a
 * single GGeofenceListener. Regions are cached by id in a Hashtable. The first addGeofence creates
 * and connects a GeofencingClient and registers a broadcast receiver; when onConnected fires,
 * every cached region is registered at once, and regions added after that are registered one at a
 * time. Events arrive through one shared PendingIntent at GeofenceReceiver, which looks regions up
 * in the same table. Removing the last region unregisters the receiver and disconnects the client.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.gms.common.ConnectionCallbacks;
import com.briroto.android.hal.gms.common.ConnectionStatus;
import com.briroto.android.hal.gms.common.OnFailedListener;
import com.briroto.android.hal.gms.common.PlayServicesCheck;
import com.briroto.android.hal.gms.location.AddGeofencesCallback;
import com.briroto.android.hal.gms.location.Geofence;
import com.briroto.android.hal.gms.location.GeofenceBuilder;
import com.briroto.android.hal.gms.location.GeofencingClient;
import com.briroto.android.hal.gms.location.RemoveGeofencesCallback;

import java.util.Hashtable;
import java.util.Vector;

//========================================================================================
// GEOFENCE API
//========================================================================================

class GeofenceManager implements GGeofenceManager, ConnectionCallbacks, OnFailedListener, AddGeofencesCallback, RemoveGeofencesCallback
{
    private Context context;
    private String action;
    private GeofencingClient client;
    private GeofenceReceiver receiver;
    private PendingIntent pendingIntent;
    /**
     * Set by onConnected and cleared by onDisconnected or disconnect; it decides whether add and
     * remove call the client directly or leave registration to registerAllRegions.
     */
    private boolean connected;
    /**
     * Read directly by GeofenceReceiver; events are dropped while it is null.
     */
    GGeofenceListener listener;
    /**
     * Keyed by region id. GeofenceReceiver resolves triggering geofence ids against it, so a
     * region removed here is no longer reported even if the system still fires for it.
     */
    Hashtable<String,GGeofence> regions;

    /**
     * All three checks must pass: Play services available, the geofencing client available and
     * fine location permission granted; any failure gives false.
     */
    public static boolean isSupported(Context context)
    {
        boolean supported = false;

        if (PlayServicesCheck.isAvailable(context)
                && GeofencingClient.isAvailable(context)
                && PermissionChecker.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION"))
        {
            supported = true;
        }

        return supported;
    }

    public GeofenceManager(Context context)
    {
        this.context = context;
        this.regions = new Hashtable<String, GGeofence>();
        this.connected = false;

        // The "action" for the broadcast is how we can tell which manager is responsible for handling it.
        this.action = getAction(context);
        // Built once and reused for every registration, so all regions share one broadcast target.
        this.pendingIntent = createPendingIntent(context, action);
    }

    public void addListener(GGeofenceListener listener)
    {
        this.listener = listener;
    }

    /**
     * Hashtable.contains compares against stored values, so the early return fires only for a
     * region equal to one already cached; a different region with the same id replaces the cached
     * one.
     */
    public void addGeofence(GGeofence region)
    {
        //
        // Bail if we've already added this.
        //

        if (this.regions.contains(region)) return;

        // Track regions and connect to Play Services to register or unregister as they come and go
        this.regions.put(region.getId(), region);

        // Connect to client, if needed, which will register everything
        connect();

        // Otherwise, only register the new one
        if(this.connected)
        {
            // Before onConnected fires this branch is skipped, and nothing is lost, because
            // onConnected registers every cached region, including this one.
            final Vector<Geofence> geofences = new Vector<Geofence>( 1 );
            geofences.addElement(toGeofence( region ));
            this.client.addGeofences(geofences, this.pendingIntent, this);
        }
    }

    @Override
    public void addGeofences(GArray<GGeofence> regions)
    {
        for (GGeofence region : regions)
        {
            addGeofence(region);
        }
    }

    /**
     * The system removal runs before the cache update, while the client still exists, because
     * emptying the table triggers disconnect. When not connected, only the cache entry is dropped.
     */
    public void removeGeofence(GGeofence region)
    {
        // If connected, remove region from system
        if(this.connected)
        {
            Vector<String> ids = new Vector<String>(1);
            ids.addElement( region.getId() );
            this.client.removeGeofences( ids, this );
        }

        // Remove from cache
        this.regions.remove(region.getId());

        // If we have none left, disconnect from client.
        if(0 == this.regions.size())
        {
            disconnect();
        }
    }

    @Override
    public void onLocation(GLocation location)
    {
        // Not used
    }

    /**
     * Drains the manager: it returns a snapshot of all regions and then removes each one, so the
     * table ends empty and the client is disconnected after the last removal.
     */
    public GArray<GGeofence> getGeofences()
    {
        final GArray<GGeofence> values = listGeofences();

        // Clean up
        for(final GGeofence region : values)
        {
            removeGeofence(region);
        }

        return values;
    }

    public GArray<GGeofence> listGeofences()
    {
        // A copy, so callers can iterate it while removeGeofence changes the table.
        final GVector<GGeofence> values = new GVector<GGeofence>(this.regions.size());
        for(final GGeofence region : this.regions.values())
        {
            values.addElement(region);
        }
        return values;
    }

    /**
     * Each part is created only when missing, so repeated adds neither reconnect nor register the
     * receiver twice. The client gets this manager as its connection callbacks, and registration
     * waits for onConnected.
     */
    private void connect()
    {
        // If we're not connected
        if(null == client)
        {
            client = new GeofencingClient( this.context, this, this );
            client.connect();
        }

        // If we need a receiver
        if(null == receiver)
        {
            receiver = new GeofenceReceiver( this );
            // The PendingIntent is sent as this app, so the receiver needs no export (flag needed from API 34)
            if (android.os.Build.VERSION.SDK_INT >= 26) context.registerReceiver( receiver, new IntentFilter(this.action), Context.RECEIVER_NOT_EXPORTED );
            else context.registerReceiver( receiver, new IntentFilter(this.action) );
        }
    }

    /**
     * Each part is torn down only if present, and nulling client and receiver lets a later connect
     * build both again.
     */
    private void disconnect()
    {
        // If the receiver exists
        if(null != receiver)
        {
            context.unregisterReceiver( receiver );
            receiver = null;
        }

        // If we have a client
        if(null != client)
        {
            client.disconnect();
            client = null;
            connected = false;
        }
    }

    private String getAction(Context context)
    {
        // Shares the action with ProximityBroadcastReceiver, which skips handling while
        // BrirotoService.instance is set.
        return ProximityBroadcastReceiver.ACTION_REGION;
    }

    private PendingIntent createPendingIntent(Context context, String action )
    {
        final Intent intent = new Intent(action);

        intent.setPackage(this.context.getPackageName());
        // 0x20 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES and 0x08000000 is
        // PendingIntent.FLAG_UPDATE_CURRENT; mutable, as Play services adds the geofence extras.
        intent.setFlags(0x20);
        return PendingIntent.getBroadcast( this.context, 0, intent, 0x08000000 | PendingIntent.FLAG_MUTABLE );
    }

    /**
     * The radius is narrowed to float, and 0x3 asks for both transition bits that GeofenceReceiver
     * checks, 1 for enter and 2 for exit.
     */
    private Geofence toGeofence(GGeofence region)
    {
        final GeofenceBuilder builder = new GeofenceBuilder();
        builder.setRegion(region.getLatitude(), region.getLongitude(), (float)region.getRadius());
        builder.setId(region.getId());
        builder.setExpiration(-1);
        builder.setTransitions(0x3);
        return builder.build();
    }

    /**
     * Sends every cached region in one addGeofences call; with an empty table it returns without
     * touching the client.
     */
    private void registerAllRegions()
    {
        final int num = this.regions.size();
        if(0 == num)
        {
            return;
        }

        final Vector<Geofence> geofences = new Vector<Geofence>( num );

        for(final GGeofence region : this.regions.values())
        {
            geofences.addElement(toGeofence( region ));
        }

        this.client.addGeofences(geofences, this.pendingIntent, this);
    }

    /**
     * Every request code falls into the empty default case, so this method has no effect.
     */
    public void onPermissionsResult(int requestCode, String[] permissions)
    {
        switch(requestCode)
        {
            default:
            {
                break;
            }
        }
    }

    @Override
    public void onResolved(int code, PendingIntent pendingIntent)
    {
    }

    @Override
    public void onFailed(int code, String[] permissions)
    {
    }

    /**
     * Registration starts here after connect(): the client is marked connected and the whole
     * region table is pushed, which covers regions added while the connection was pending.
     */
    @Override
    public void onConnected(Bundle connection_hint)
    {
        this.connected = true;
        registerAllRegions();
    }

    @Override
    public void onDisconnected()
    {
        // After this, addGeofence and removeGeofence only update the cache until onConnected fires
        // again.
        this.connected = false;
    }

    @Override
    public void onResult(ConnectionStatus status)
    {
    }
}

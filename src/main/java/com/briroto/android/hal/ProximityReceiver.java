/*
 * One receiver per region, created by ProximityManager and tied to that region's LocationManager
 * proximity alert. It maps the entering flag of each alert broadcast to onGeofenceAdded or
 * onGeofenceRemoved on the manager's listener. It also hands back its PendingIntent so the manager
 * can cancel the alert.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.briroto.android.core.GGeofence;

class ProximityReceiver extends BroadcastReceiver
{
    final ProximityManager manager;

    private PendingIntent pendingIntent;
    private GGeofence geofence;

    public ProximityReceiver(ProximityManager manager, PendingIntent pendingIntent, GGeofence geofence)
    {
        super();
        this.manager = manager;
        this.pendingIntent = pendingIntent;
        this.geofence = geofence;
    }

    /**
     * ProximityManager's per-region actions begin with the same string as ACTION_REGION, so they
     * pass the prefix check below.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // bail on mismatch
        if (!intent.getAction().startsWith(ProximityBroadcastReceiver.ACTION_REGION))
        {
            return;
        }

        // bail if we have no listener
        if (null == this.manager.listener)
        {
            return;
        }

        // notify app
        final boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);

        // A missing KEY_PROXIMITY_ENTERING extra defaults to true and is reported as entering.
        if (entering)
        {
            this.manager.listener.onGeofenceAdded(this.geofence);
        }
        else
        {
            this.manager.listener.onGeofenceRemoved(this.geofence);
        }
    }

    public PendingIntent getPendingIntent()
    {
        return this.pendingIntent;
    }
}

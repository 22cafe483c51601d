/*
 * Registered at runtime by GeofenceManager for its region action, it turns Play services geofence
 * broadcasts into listener callbacks for regions the manager still tracks. It reads the manager's
 * listener and region table directly, and swallows any exception caused by malformed intent data.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.core.GGeofence;
import com.briroto.android.hal.gms.location.Geofence;
import com.briroto.android.hal.gms.location.GeofencingClient;

import java.util.List;

class GeofenceReceiver extends BroadcastReceiver
{
	final GeofenceManager manager;

	public GeofenceReceiver(GeofenceManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
	        // Bail if it's not for us
			final String action = intent.getAction();
			// A prefix match, so actions that extend ACTION_REGION are accepted too; a null action
			// throws and ends in the catch block.
			if(!action.startsWith(ProximityBroadcastReceiver.ACTION_REGION))
			{
			    return;
			}

	        // Bail if we don't have a callback
	        if(null == this.manager.listener)
	        {
	            return;
	        }

	        // If this is an error, ignore it
            if(GeofencingClient.hasError(intent))
            {
            }
	        else
	        { 
	            final int transition = GeofencingClient.getTransition(intent);
	            // A transition of 3 passes this mask but matches neither branch below, so nothing
	            // is reported for it.
	            if(0 != (transition & 0x03)) // enter (1) or exit (2)
	            {
	                final List<Geofence> gfences = GeofencingClient.getTriggeringGeofences(intent);
	                final int len = gfences.size();

	                // Transitioned: go through collection and report everything
	                for(int i=0; i<len; i++)
	                {
	                    // Notify listener
	                    final String id = gfences.get(i).getId();
	                    // Ids that are no longer in the manager's table, for example after
	                    // removeGeofence, are skipped.
	                    final GGeofence region = this.manager.regions.get(id);
	                    if(null != region)
	                    {
	                        if(1 == transition)
	                        {
	                            this.manager.listener.onGeofenceAdded(region);
	                        }
	                        else if(2 == transition)
	                        {
	                            this.manager.listener.onGeofenceRemoved(region);
	                        }
	                    }
	                }
	            }
	        }		
		}
		catch (Throwable ex)
		{
			// Bad intent data.
		}
	}
}

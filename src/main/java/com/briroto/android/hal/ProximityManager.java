package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocation;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Geofencing through LocationManager proximity alerts, with one broadcast receiver and
 * PendingIntent per region.
 */
class ProximityManager implements GGeofenceManager
{
	private final static String REGION_ACTION = "com.briroto.android.hal.proximity.REGION";

	private Context context;
	private LocationManager locationManager;
	GGeofenceListener listener;
	private Hashtable<GGeofence,ProximityReceiver> regions;

	public ProximityManager(Context context)
	{
		this.context = context;

		this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);

		this.regions = new Hashtable<GGeofence,ProximityReceiver>();
	}

	@Override
	public void addListener(GGeofenceListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void addGeofence(GGeofence region)
	{
		//
		// Bail if we've already added this.
		//

		if (this.regions.containsKey(region)) return;

		//
		// Create PendingIntent to detect proximity to this location.
		//

		final String ra = REGION_ACTION + "_" + region.hashCode();
        // The action carries the region's hash, so each region gets a distinct PendingIntent even
        // with request code 0; regions with equal hashes would share one.
        // Mutable, as LocationManager adds the entering extra; such an intent must name the package.
        final PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, new Intent(ra).setPackage(this.context.getPackageName()), PendingIntent.FLAG_MUTABLE);
		ProximityReceiver pbr = new ProximityReceiver(this, pi, region);

        //
        // Register receiver for this region.
        //

		if (android.os.Build.VERSION.SDK_INT >= 26) this.context.registerReceiver(pbr, new IntentFilter(ra), Context.RECEIVER_NOT_EXPORTED);
		else this.context.registerReceiver(pbr, new IntentFilter(ra));

        //
		// Register this region with the proximity manager.
		//

		this.locationManager.addProximityAlert(region.getLatitude(), region.getLongitude(), (float)region.getRadius(), -1L, pi);

		//
		// Track this in case of shutdown before removal.
		//

		this.regions.put(region, pbr);
	}
	
	@Override
	public void addGeofences(GArray<GGeofence> regions)
	{
		for (GGeofence region : regions)
		{
			addGeofence(region);
		}
	}

	@Override
	public void removeGeofence(GGeofence region)
	{
		//
		// Bail if it's not there.
		//

		final ProximityReceiver pbr = this.regions.get(region);
		
		if (null == pbr) return;

		//
		// Remove region.
		//

		this.locationManager.removeProximityAlert(pbr.getPendingIntent());

		//
		// Remove receiver.
		//

		this.context.unregisterReceiver(pbr);

		//
		// Remove from active dictionary.
		//

		this.regions.remove(region);
	}
	
	/**
	 * This also removes every region, so it empties the manager and returns what was registered.
	 */
	@Override
	public GArray<GGeofence> getGeofences()
	{
		GArray<GGeofence> values = listGeofences();
		
		// clean up
		for (GGeofence region : values)
		{
			removeGeofence(region);
		}
		
		return values;
	}
	
	@Override
	public GArray<GGeofence> listGeofences()
	{
		GVector<GGeofence> values = new GVector<GGeofence>(this.regions.size());
		Enumeration<GGeofence> e = this.regions.keys();
		
		while (e.hasMoreElements())
		{
			values.addElement(e.nextElement());
		}
		
		return values;
	}
	
	@Override
	public void onLocation(GLocation location)
	{
		// Not used
	}
}

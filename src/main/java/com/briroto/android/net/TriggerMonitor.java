package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;

/**
 * Source of geofence events for the trigger manager.
 */
interface TriggerMonitor extends GCommon
{
	/**
	 *  Start a monitor.
	 *  @param context Root object to obtain context to start monitoring.
	 *  @param listener Where to send geofence updates.
	 */
	void start(AppContext context, GGeofenceListener listener);

	/**
	 *  Stop the monitor.
	 */
	void stop();

	/**
	 *  Start watching a geofence for events.
	 *  @param geofence Geofence to watch.
	 */
	void registerGeofence(GGeofence geofence);

	/**
	 *  Stop monitoring a geofence for events.
	 *  @param geofence Geofence to watch.
	 */
	void unregisterGeofence(GGeofence geofence);
}

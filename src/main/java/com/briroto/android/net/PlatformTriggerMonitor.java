/*
 * Watches geofences through a platform geofence manager built from the app's context in start. The
 * listener is given straight to that manager, so events bypass this class. stop only drops the
 * manager.
 */
package com.briroto.android.net;

import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.hal.HalFactory;

/**
 *  Implementation of geofence trigger monitoring using platform monitor.
 */
class PlatformTriggerMonitor implements TriggerMonitor
{
	public PlatformTriggerMonitor()
	{
	}

    //----------------------------------------------------------------------
    // TRIGGER MONITOR METHODS

	public void start(AppContext context, GGeofenceListener listener)
	{
		m_manager = HalFactory.createGeofenceManager(context.getContext().getContext());
		m_manager.addListener(listener);
	}

	public void stop()
	{
		m_manager = null;
	}

	public void registerGeofence(GGeofence geofence)
	{
		// Null before start and after stop, so registering in those states does nothing.
		if (null != m_manager)
		{
			m_manager.addGeofence(geofence);
		}
	}

	public void unregisterGeofence(GGeofence geofence)
	{
		if (null != m_manager)
		{
			m_manager.removeGeofence(geofence);
		}
	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Platform geofence manager.
	 */
	private GGeofenceManager m_manager;
}

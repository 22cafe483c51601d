/*
 * Bridges geofence events from the context's ticket listener to a GGeofenceListener. start stores
 * the source and the listener, then adds this object to the source as a notifier. dispatchEvent
 * turns incoming events into onGeofenceAdded or onGeofenceRemoved calls, casting extra to
 * GGeofence. Registering and unregistering geofences goes straight to the same source, so start
 * must run before those calls and before stop, none of which check the source for null.
 */
package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.hal.Helpers;

/**
 *  Implementation of geofence trigger monitoring using the location source.
 */
class ApiTriggerMonitor implements TriggerMonitor, Notifier
{
	public ApiTriggerMonitor()
	{
	}

    //----------------------------------------------------------------------
    // TRIGGER MONITOR METHODS

	public void start(AppContext context, GGeofenceListener listener)
	{
		m_locationSource = context.getTicketListener();
		m_listener = listener;
		m_locationSource.addListener(Helpers.wrapThis(this));
	}

	public void stop()
	{
		m_locationSource.removeListener(Helpers.wrapThis(this));
		m_locationSource = null;
		m_listener = null;
	}

	public void registerGeofence(GGeofence geofence)
	{
		m_locationSource.addGeofence(geofence);
	}

	public void unregisterGeofence(GGeofence geofence)
	{
		m_locationSource.removeGeofence(geofence);
	}

    //----------------------------------------------------------------------
    // NOTIFIER METHODS

	@Override
	public void dispatchEvent(Session session, int type, int flags, Object extra)
	{
		// Event types other than 8 are ignored. Within type 8, the 0x10 bit is tested before 0x20
		// in an if/else chain, so flags 0x30 count only as an add.
		switch (type)
		{
			case 8:
			{
				// check all geofence changes
				if (0 != (flags & 0x10))
				{
					// The listener is null after stop, so any event arriving later is dropped
					// instead of dereferenced.
					if (null != m_listener)
					{
						GGeofence geofence = (GGeofence)extra;
						m_listener.onGeofenceAdded(geofence);
					}
				}
				else if (0 != (flags & 0x20))
				{
					if (null != m_listener)
					{
						GGeofence geofence = (GGeofence)extra;
						m_listener.onGeofenceRemoved(geofence);
					}
				}
				break;
			}
		}
	}
	
    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Where the location data is sourced.
	 */
	private TicketListener m_locationSource;

	/**
	 *  Who to send changes to.
	 */
	private GGeofenceListener m_listener;
}

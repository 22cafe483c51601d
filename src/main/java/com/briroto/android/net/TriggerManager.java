package com.briroto.android.net;

import com.briroto.android.api.Entry;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Permission;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Transition;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps registered triggers in a list and a map keyed by id, persists them, and forwards geofence
 * transitions as events.
 */
class TriggerManager implements ShareSession
{
	/**
	 *  Constructor.
	 */
	public TriggerManager()
	{
		m_list = new GVector<Entry>();
		m_map = new Hashtable<String, Entry>();
		m_store = new StorageUnit();
		m_listeners = new CommonSink(Helpers.staticString("TriggersManager"));
	}

    //----------------------------------------------------------------------
    // TRIGGER MANAGER METHODS

	public void addEntry(Entry entry)
	{
		// make sure we are started and have a valid id
		if (null == entry || !isStarted()) return;
		String id = entry.getId();
		// Ids must be non-empty and unique; a duplicate is silently ignored.
		if (Helpers.isEmpty(id) || m_map.containsKey(id)) return;

		// add trigger and then save to storage
		registerTrigger(entry);
		save();
	}

	public void removeEntry(Entry entry)
	{
		// make sure we are started
		if (null == entry || !isStarted()) return;

		// make sure we know about it
		String id = entry.getId();
		Entry baseTrigger = m_map.get(id);
		if (null == baseTrigger) return;

		// remove trigger and save
		unregisterTrigger(baseTrigger);
		save();
	}

	public GArray<Entry> getEntries()
	{
		return m_list;
	}

    //----------------------------------------------------------------------
    // SHARE SESSION METHODS

	public void start(AppContext context)
	{
		// save away and store local data
		m_context = context;

		// The monitor is picked once per start, either the API location source or the platform
		// geofence manager.
		if (HalFactory.supportsFused(context.getContext().getContext()))
		{
			m_monitor = new ApiTriggerMonitor();
		}
		else
		{
			m_monitor = new PlatformTriggerMonitor();
		}
		m_monitor.start(context, Helpers.wrapThis(this));
		// The store is opened before loading so that the saved triggers can be read.
		m_store.openStore(context.getContext(), context.getPrefix(), null, Helpers.staticString("triggers_v2"));
		loadTriggers();
	}

	public void stop()
	{
		// stop all of the monitoring
		while (m_list.length() > 0)
		{
			Entry trigger = m_list.elementAt(0);
			unregisterTrigger(trigger);
		}

		// release everything
		m_store.stop();
		m_monitor.stop();
		m_monitor = null;
		m_context = null;
	}

	public void onGeofenceAdded(GGeofence geofence)
	{
		// forward the event with its transition bit
		handleTransition(geofence, 1);
	}

	public void onGeofenceRemoved(GGeofence geofence)
	{
		// forward the event with its transition bit
		handleTransition(geofence, 2);
	}

    //----------------------------------------------------------------------
    // PRIVATE METHODS

	/**
	 *  Determine if the manager has been started.
	 */
	private boolean isStarted()
	{
		return (null != m_context);
	}

	/**
	 *  Register a trigger within the local list and start monitoring for it.
	 */
	private void registerTrigger(Entry entry)
	{
		m_list.addElement(entry);
		// The list and the map must stay in step; both are updated together here and in
		// unregisterTrigger.
		m_map.put(entry.getId(), entry);
		startMonitoring(entry);
		// Event 15 with flag 1 marks an added trigger, flag 2 a removed one and flag 4 a fired
		// one.
		dispatchEvent(m_context, 15, 1, entry);
	}

	/**
	 *  Unregister a trigger.
	 */
	private void unregisterTrigger(Entry entry)
	{
		stopMonitoring(entry);
		m_list.removeElement(entry);
		m_map.remove(entry.getId());
		dispatchEvent(m_context, 15, 2, entry);
	}

	private void startMonitoring(Entry entry)
	{
		int type = entry.getType();
		switch (type)
		{
			case 1:
			{
				Transition transition = (Transition)entry;
				// Only type 1 entries are geofence transitions; other types are stored but not
				// monitored.
				m_monitor.registerGeofence(transition.getGeofence());
				break;
			}
		}
	}

	private void stopMonitoring(Entry entry)
	{
		int type = entry.getType();
		switch (type)
		{
			case 1:
			{
				Transition transition = (Transition)entry;
				m_monitor.unregisterGeofence(transition.getGeofence());
				break;
			}
		}
	}
	
	/**
	 *  Figure out what to do with a trigger based on the transition
	 */
	private void handleTransition(GGeofence geofence, int type)
	{
		// try match geofence to a trigger
		Entry trigger = m_map.get(geofence.getId());
		if (null == trigger) return;

		// make sure trigger is allowed
		Permission permission = trigger.getPermission();
		// A trigger with no permission counts as allowed.
		if (null != permission && !permission.isGranted()) return;

		// make sure our internal type filter is OK
		switch (trigger.getType())
		{
			case 1:
			{
				Transition transition = (Transition)trigger;
				// The transition mask must contain the event bit: 1 on add, 2 on remove.
				if (0 == (transition.getTransition() & type)) return;
				break;
			}
		}

		// notify listeners that the trigger fired
		dispatchEvent(m_context, 15, 4, trigger);

		// send a copy of the trigger's ticket if requested
		if (trigger.isPublic())
		{
			Ticket ticket = trigger.getTicket();
			if (null != ticket)
			{
				// A copy is sent so the trigger's own ticket can be sent again on later firings.
				ticket = ticket.copy();
				m_context.addTicket(ticket);
			}
		}
	}

	/**
	 *  Load triggers from storage.
	 */
	private void loadTriggers()
	{
		GValue root = m_store.getValue();
		if (null == root)
		{
			return;
		}

		GValue triggers = root.getObject(Helpers.staticString("triggers"));
		if (null != triggers)
		{
			int size = triggers.size();
			for (int ii=0; ii<size; ++ii)
			{
				GValue item = triggers.getObjectAt(ii);
				Entry entry = null;
				int type = (int)item.getLong(Helpers.staticString("type"));
				switch (type)
				{
					// Only type 1 items are restored, as LocationTarget; other types are dropped
					// on load.
					case 1:
					{
						entry = new LocationTarget();
						break;
					}
				}

				if (null != entry)
				{
					entry.readFrom(item);
					if (!Helpers.isEmpty(entry.getId()))
					{
						// registerTrigger is used directly, so loading does not write the store
						// back.
						registerTrigger(entry);
					}
				}
			}
		}
	}

	/**
	 *  Write out trigger list and save it.
	 */
	private void save()
	{
		// The whole list is rewritten on every change.
		GValue root = new DataNode(2);
		int size = m_list.length();
		GValue triggers = new DataNode(1);
		for (int ii=0; ii<size; ++ii)
		{
			Entry entry = m_list.elementAt(ii);
			GValue item = new DataNode(2);
			entry.writeTo(item, 0);
			triggers.addObject(item);
		}
		root.putValue(Helpers.staticString("triggers"), triggers);
		m_store.save(root);
	}
	
    //----------------------------------------------------------------------
    // LISTENER METHODS
	
	public boolean addListener(Notifier listener)
	{
		return m_listeners.addListener(listener);
	}

	public boolean removeListener(Notifier listener)
	{
		return m_listeners.removeListener(listener);
	}

	public GArray<Notifier> getListeners()
	{
		return m_listeners.getListeners();
	}
	
	public void dispatchEvent(Session session, int eventType, int flags, Object extra)
	{
		m_listeners.dispatchEvent(Helpers.wrapThis(this), session, eventType, flags, extra);
	}

	public boolean hasValue(long listenerKey)
	{
		return m_listeners.hasValue(listenerKey);
	}

	public void setValue(long listenerKey, Object value)
	{
		m_listeners.setValue(listenerKey, value);
	}

	public Object getValue(long listenerKey)
	{
		return m_listeners.getValue(listenerKey);
	}

	public void removeValue(long listenerKey)
	{
		m_listeners.removeValue(listenerKey);
	}
	
	public Enumeration<Long> getKeys()
	{
		return m_listeners.getKeys();
	}

	public void copyValuesFrom(Listenable listenable)
	{
		m_listeners.copyValuesFrom(listenable);
	}
	
    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Context we were started with.
	 */
	private AppContext m_context;

	/**
	 *  All triggers we know about.
	 */
	private GVector<Entry> m_list;

	/**
	 *  All triggers we know about organized by id.
	 */
	private Hashtable<String, Entry> m_map;

	/**
	 *  Storage unit to persist any triggers we add.
	 */
	private StorageUnit m_store;

	/**
	 *  Monitor we are using at the moment
	 */
	private TriggerMonitor m_monitor;

	/**
	 *  Who is listening to me.
	 */
	private CommonSink m_listeners;
}

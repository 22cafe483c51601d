package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 A class which implements the common subset of the Sink interfaces.
 */

public class CommonSink implements GCommon {
	public CommonSink(String tag) {
		//  Remember diagnostic tag.
		_tag = tag;

		//  Prepare listeners list, flag, and value table.
		_listeners = new GVector<Notifier> ();
		_dispatching = false;
		_pendingAdds = new GVector<Notifier> ();
		_pendingRemoves = new GVector<Notifier> ();
		_values = new Hashtable<Long, Object> ();
	}

	/**
	 Adds a callback to be notified when an event occurs.
	 */

	public boolean addListener(Notifier listener) {
		if (null != listener) {
			// While dispatching, the listener list is being enumerated, so adds are deferred until
			// notifyListeners finishes; the true return does not mean the add will succeed, since
			// a duplicate is rejected later.
			if (_dispatching) {
				//  Add the listener to the list of pending adds.
				_pendingAdds.addElement(listener);
			} else {
				//  Attempt to add listener immediately.
				return addListenerCore(listener);
			}

			return true;
		}

		return false;
	}

	/**
	 Removes a callback notified when an event occurs.
	 */

	public boolean removeListener(Notifier listener) {
		if (null != listener) {
			// Removal is deferred during dispatch; true is returned even if the listener is not
			// registered, unlike the immediate path which reports whether anything was removed.
			if (_dispatching) {
				//  Add the listener to the list of pending removes.
				_pendingRemoves.addElement(listener);
			} else {
				//  Attempt to remove the listener immediately.
				return _listeners.removeElement(listener);
			}

			return true;
		}

		return false;
	}

	/**
	 Removes all event listeners.
	 */

	public boolean clearListeners() {
		if (_dispatching) {
			//  Schedule all listeners for removal.
			int count = _listeners.size();
			// Each current listener is queued rather than cleared so the enumeration in
			// notifyListeners stays valid; listeners queued in _pendingAdds during this dispatch
			// are still added afterwards.
			for (int ii = 0; ii < count; ++ii) {
				//  Queue the listener for removal after dispatching.
				Notifier listener = _listeners.elementAt(ii);
				_pendingRemoves.addElement(listener);
			}
		} else {
			//  Cool, it's safe to do this now.
			_listeners.removeAllElements();
		}

		return true;
	}

	/**
	 Returns the list of listeners subscribed to this object.
	 */

	public GArray<Notifier> getListeners() {
		return _listeners;
	}

	/**
	 Convenience function to handle notifying registered listeners of one or more events.
	 */

	public void dispatchEvent(Listenable listenable, Session session, int events, int extra, Object data) {
		//  Return immediately if no one listens.
		if (0 == _listeners.size()) {
			return;
		}

		//  Check for any common pitfalls.
		if (!session.getHandler().isRunning()) {
			// Events raised off the main thread are reposted to the session handler so listeners
			// always run on the main thread; the event arrives later, not now.
			DiagLog.log(1, ("[CommonSink.eventsOccurred] Listener fired event on background " + Helpers.toString(events)));

			//  Queue for later dispatching.
			session.getHandler().post(new EventTask(listenable, session, events, extra, data));

			return;
		} else if (_dispatching) {
			// A nested dispatch is reposted instead of run inline, so listeners never see one
			// event while still handling another on the same sink.
			DiagLog.log(1, ("[CommonSink.eventsOccurred] Reentrant event was detected on " + _tag + " listener: " + Helpers.toString(events) + " events: " + Helpers.toString(extra)));

			//  Queue for later dispatching.
			session.getHandler().post(new EventTask(listenable, session, events, extra, data));

			return;
		}

		//  Okay, do it.
		notifyListeners(session, events, extra, data);
	}

	/**
	 Helper function to dispatch events to event listeners which properly handles re-entrancy.
	 */

	public void notifyListeners(Session session, int events, int extra, Object data) {
		//  Disable all listener modifications.
		_dispatching = true;

		//  Iterate over all listeners notifying each of the changes.
		Enumeration<Notifier> iter = _listeners.elements();
		while (iter.hasMoreElements()) {
			//  Notify the current listener.
			Notifier listener = iter.nextElement();
			try {
				// Listener exceptions are caught and logged so one failing listener cannot stop
				// the rest from being notified or leave _dispatching stuck at true.
				listener.dispatchEvent(session, events, extra, data);
			} catch (Exception ex) {
				DiagLog.log(1, ("[CommonSink.eventsOccurred] " + listener.toString() + ".eventsOccurred trown an exception"));
			}
		}

		//  Re-enable listener modifications.
		_dispatching = false;

		//  Process pending adds.
		if (0 < _pendingAdds.size()) {
			// Adds are processed before removes, so a listener added and removed within one
			// dispatch ends up absent.
			Enumeration<Notifier> addIter = _pendingAdds.elements();
			while (addIter.hasMoreElements()) {
				//  Attempt to add the next listener.
				Notifier listener = addIter.nextElement();
				// Goes through addListenerCore so a duplicate queued during dispatch is still
				// rejected.
				addListenerCore(listener);
			}

			//  Clear pending adds -- having issued them all.
			_pendingAdds.removeAllElements();
		}

		//  Process pending removes.
		if (0 < _pendingRemoves.size()) {
			Enumeration<Notifier> removeIter = _pendingRemoves.elements();
			while (removeIter.hasMoreElements()) {
				//  Attempt to remove the next listener.
				Notifier listener = removeIter.nextElement();
				_listeners.removeElement(listener);
			}

			//  Clear pending removes -- having issued them all.
			_pendingRemoves.removeAllElements();
		}
	}

	/**
	 Returns true if a value with the specified key is present, false otherwise.
	 */

	public boolean hasValue(long key) {
		//  Delegate message to value table.
		return _values.containsKey(key);
	}

	/**
	 Adds a key/value pair to the list of user defined values.
	 */

	public void setValue(long key, Object value) {
		//  Delegate message to value table.
		_values.put(key, value);
	}

	/**
	 Returns the value associated with the given key, null if key could not be found.
	 */

	public Object getValue(long key) {
		//  Delegate message to value table.
		Object val = _values.get(key);

		return val;
	}

	/**
	 Removes a user defined value from this object.
	 */

	public void removeValue(long key) {
		//  Delegate message to value table.
		_values.remove(key);
	}

	/**
	 Returns an enumeration of value keys.
	 */

	public Enumeration<Long> getKeys() {
		//  Delegate message to value table.
		return _values.keys();
	}

	/**
	 Copies all values from the specified object to 'this' object.
	 */

	public void copyValuesFrom(Listenable listenable) {
		Enumeration<Long> iter = listenable.getKeys();
		while (iter.hasMoreElements()) {
			Long key = iter.nextElement();
			// Existing keys in this table are overwritten; keys present only here are kept.
			_values.put(key, listenable.getValue(key.longValue()));
		}
	}

	/**
	 Convenience function to remove all listeners from the sink.
	 */

	public static void removeAllListeners(Listenable sink) {
		// Iterates over a clone because removeListener edits the live list returned by
		// getListeners, which would shift indices mid-loop.
		GArray<Notifier> listeners = sink.getListeners().clone();
		for (int ii = 0, count = listeners.length(); ii < count; ++ii) {
			sink.removeListener(listeners.at(ii));
		}
	}

	/**
	 Helper function to process an add of a given listener.
	 */

	private boolean addListenerCore(Notifier inListener) {
		//  Check if the client has already registered for this listener.
		int code = inListener.hashCode();
		int count = _listeners.size();
		// Duplicate check is a linear scan comparing hash codes first and calling equals only on a
		// match; adding n listeners costs O(n squared) in total.
		for (int ii = 0; (count > ii); ++ii) {
			//  Fetch the ii'th listener.
			Notifier existing = _listeners.elementAt(ii);

			//  Inexpensively test the hash codes.
			if (existing.hashCode() != code) {
				continue;
			}

			//  If both the listener match, do not re-add the listener.
			if (existing.equals(inListener)) {
				//  Diagnostic warning.
				DiagLog.log(4, "[CommonSink.addListenerCore] Trying to subscribe the same listener " + inListener.toString() + " on " + _tag);
				return false;
			}
		}

		//  The client had not registered for this event yet, okay to add.
		_listeners.addElement(inListener);

		return true;
	}

	//  List of event listeners.
	private GVector<Notifier> _listeners;

	//  List of pending listener adds.
	private GVector<Notifier> _pendingAdds;

	//  List of pending listener removals.
	private GVector<Notifier> _pendingRemoves;

	//  Re-entrancy protection flag.
	private boolean _dispatching;

	//  List of user defined values.
	private Hashtable<Long, Object> _values;

	//  Diagnostic tag.
	private String _tag;
}

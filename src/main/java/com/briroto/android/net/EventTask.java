/*
 * Holds one event's arguments so CommonSink.dispatchEvent can post them to the session handler,
 * when that handler reports it is not running or a dispatch is already in progress, and replay
 * them later.
 */
package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Session;

class EventTask implements Runnable {
	//  Constructor -------------------------------------------------------------

	public EventTask(Listenable source, Session session, int events, int extra, Object data) {
		_source = source;
		_session = session;
		_events = events;
		_extra = extra;
		_data = data;
	}

	//  Runnable ----------------------------------------------------------------

	public void run() {
		// Runs from the handler and passes the saved arguments unchanged to the source's own
		// four-argument dispatchEvent.
		_source.dispatchEvent(_session, _events, _extra, _data);
	}

	//  Private data ------------------------------------------------------------

	private Listenable _source;
	private Session _session;
	private int _events;
	private int _extra;
	private Object _data;
}

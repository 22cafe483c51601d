package com.briroto.android.net;

import com.briroto.android.api.Notifier;

class SessionListener2 implements Notifier
{
	/**
	 * Bit 2 of the event mask is treated as an active-state change; the session is assumed to be
	 * an AppContext.
	 */
	public void dispatchEvent(com.briroto.android.api.Session session, int id, int e, Object extra)
	{
		// Active state changed?
		if (0 != (e & 2))
		{
			((AppContext) session).resume();
		}
	}
}

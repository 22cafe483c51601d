/*
 * Holds cache bookkeeping: two timestamps that start at zero, a queue of TicketInternal items, and
 * a string-keyed map of them that starts empty.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

import java.util.Hashtable;

public class CacheState implements GCommon {
	public long lastSync;
	public GVector<TicketInternal> queue;
	public Hashtable<String, TicketInternal> entries;
    public long lastTime;

	public CacheState() {
		lastSync = 0;
		queue = new GVector<TicketInternal>();
		entries = new Hashtable<String, TicketInternal>();
        lastTime = 0;
	}
}

/*
 * Per-listener record kept by ActivityUpdateManager. It holds the requested interval, a unique
 * request code, and a PendingIntent that is non-null only while updates are requested on a live
 * connection.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;

/**
 * Listener state.
 */
class
ListenerState
{
    /**
     * Creates an empty state for the given manager.
     */
    /*package*/
    ListenerState(
        ActivityUpdateManager owner
    )
    {
        this.owner          = owner;
        this.intervalMsecs  = 0L;
        this.pendingIntent  = null;
    }

    public long             intervalMsecs;
    public int              requestCode;
    public PendingIntent    pendingIntent;
    final ActivityUpdateManager owner;
}

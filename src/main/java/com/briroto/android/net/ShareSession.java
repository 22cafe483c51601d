/*
 * An entry list that also listens for geofence events, started with a session and stopped again.
 */
package com.briroto.android.net;

import com.briroto.android.api.EntryList;
import com.briroto.android.core.GGeofenceListener;

public interface ShareSession extends EntryList, GGeofenceListener
{
    public void start(AppContext briroto);
    public void stop();
}

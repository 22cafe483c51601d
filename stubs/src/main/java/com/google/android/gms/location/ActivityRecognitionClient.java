// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionClient (not
// served as a jar here). Requests are only recorded: this stand-in has no activity detector, so no
// update intents are sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient extends StandInClient
{
    private final Map<PendingIntent, Long> requests = new HashMap<PendingIntent, Long>();

    public ActivityRecognitionClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        super(context, callbacks, failedListener);
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent)
    {
        checkConnected();
        requests.put(callbackIntent, detectionIntervalMillis);
    }

    public void removeActivityUpdates(PendingIntent callbackIntent)
    {
        checkConnected();
        requests.remove(callbackIntent);
    }
}

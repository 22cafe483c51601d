package com.briroto.android.hal.play.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.briroto.android.hal.play.services.ConnectionFailedListener;
import com.briroto.android.hal.play.services.ConnectionListener;
import com.briroto.android.hal.play.services.ConnectionResultInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;

/**
 * Activity recognition client over Play Services; updates arrive as broadcasts of the
 * PendingIntent given to requestUpdates.
 */
public class ActivityClient implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    private final ActivityRecognitionClient client;
    private final ConnectionListener listener;
    private final ConnectionFailedListener failedListener;

    public static boolean isSupported(Context context)
    {
        try
        {
            Class.forName("com.google.android.gms.location.ActivityRecognitionClient");
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public ActivityClient(Context context, ConnectionListener listener, ConnectionFailedListener failedListener)
    {
        this.listener = listener;
        this.failedListener = failedListener;
        this.client = new ActivityRecognitionClient(context, this, this);
    }

    public void connect()
    {
        client.connect();
    }

    public void disconnect()
    {
        client.disconnect();
    }

    public void requestUpdates(long intervalMsecs, PendingIntent intent)
    {
        client.requestActivityUpdates(intervalMsecs, intent);
    }

    public void removeUpdates(PendingIntent intent)
    {
        client.removeActivityUpdates(intent);
    }

    public void onConnected(Bundle connectionHint)
    {
        listener.onConnected(connectionHint);
    }

    public void onDisconnected()
    {
        listener.onDisconnected();
    }

    public void onConnectionFailed(ConnectionResult result)
    {
        failedListener.onConnectionFailed(new ConnectionResultInfo(result));
    }
}

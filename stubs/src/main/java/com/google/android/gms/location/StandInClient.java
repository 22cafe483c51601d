// Part of the Google Play services stand-in (not served as a jar here): the connection steps shared
// by LocationClient and ActivityRecognitionClient. Connecting succeeds when the Play services app
// is installed; the callbacks come on the main thread, as Play services delivers them.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

abstract class StandInClient implements GooglePlayServicesClient
{
    final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    StandInClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect()
    {
        final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        handler.post(new Runnable() {
            public void run()
            {
                if (ConnectionResult.SUCCESS != code)
                {
                    failedListener.onConnectionFailed(new ConnectionResult(code, null));
                }
                else if (!connected)
                {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect()
    {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected()
    {
        return connected;
    }

    void checkConnected()
    {
        if (!connected) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}

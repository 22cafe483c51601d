package com.briroto.android.hal.gms.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.briroto.android.hal.gms.common.GmsConnectionCallbacks;
import com.briroto.android.hal.gms.common.GmsConnectionFailedListener;
import com.briroto.android.hal.gms.common.GmsConnectionResult;
import com.briroto.android.hal.gms.common.PlayServicesCheck;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;

/**
 * Fused location client over Play Services' LocationClient.
 */
public class GmsLocationClient implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    private final LocationClient client;
    private final GmsConnectionCallbacks callbacks;
    private final GmsConnectionFailedListener failedListener;
    private final HashMap<GmsLocationListener, LocationListener> listeners = new HashMap<GmsLocationListener, LocationListener>();

    public static boolean isSupported(Context context)
    {
        return PlayServicesCheck.init() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public GmsLocationClient(Context context, GmsConnectionCallbacks callbacks, GmsConnectionFailedListener failedListener)
    {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
        this.client = new LocationClient(context, this, this);
    }

    public void connect()
    {
        client.connect();
    }

    public void disconnect()
    {
        listeners.clear();
        client.disconnect();
    }

    public Location getLastLocation()
    {
        return client.getLastLocation();
    }

    public void requestLocationUpdates(GmsLocationRequest request, final GmsLocationListener listener)
    {
        LocationListener forward = listeners.get(listener);
        if (null == forward)
        {
            forward = new LocationListener() {
                public void onLocationChanged(Location location)
                {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, forward);
        }
        client.requestLocationUpdates(request.request, forward);
    }

    public void onConnected(Bundle connectionHint)
    {
        callbacks.onConnected(connectionHint);
    }

    public void onDisconnected()
    {
        callbacks.onDisconnected();
    }

    public void onConnectionFailed(ConnectionResult result)
    {
        failedListener.onConnectionFailed(new GmsConnectionResult(result));
    }
}

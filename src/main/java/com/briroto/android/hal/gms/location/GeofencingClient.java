package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.briroto.android.hal.gms.common.ConnectionCallbacks;
import com.briroto.android.hal.gms.common.ConnectionStatus;
import com.briroto.android.hal.gms.common.OnFailedListener;
import com.briroto.android.hal.gms.common.PlayServicesCheck;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Geofencing client over Play Services' LocationClient; transitions arrive as broadcasts of the
 * PendingIntent given to addGeofences and are read with the static methods.
 */
public class GeofencingClient implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnFailedListener failedListener;
    private final LocationClient client;

    public static boolean isAvailable(Context context)
    {
        return PlayServicesCheck.init() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean hasError(Intent intent)
    {
        return LocationClient.hasError(intent);
    }

    public static int getTransition(Intent intent)
    {
        return LocationClient.getGeofenceTransition(intent);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent)
    {
        final List<com.google.android.gms.location.Geofence> triggered = LocationClient.getTriggeringGeofences(intent);
        final List<Geofence> result = new ArrayList<Geofence>();
        if (null != triggered)
        {
            for (com.google.android.gms.location.Geofence geofence : triggered)
            {
                result.add(new Geofence(geofence));
            }
        }
        return result;
    }

    public GeofencingClient(Context context, ConnectionCallbacks callbacks, OnFailedListener failedListener)
    {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
        this.client = new LocationClient(context, this, this);
    }

    public void connect()
    {
        // Geofences need the fine location permission; report it as missing instead of connecting.
        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(LOCATION_PERMISSION))
        {
            failedListener.onFailed(LocationStatusCodes.ERROR, new String[] { LOCATION_PERMISSION });
            return;
        }
        client.connect();
    }

    public void disconnect()
    {
        client.disconnect();
    }

    public void addGeofences(Vector<Geofence> geofences, PendingIntent pendingIntent, final AddGeofencesCallback callback)
    {
        final List<com.google.android.gms.location.Geofence> list = new ArrayList<com.google.android.gms.location.Geofence>(geofences.size());
        for (Geofence geofence : geofences)
        {
            list.add(geofence.geofence);
        }
        client.addGeofences(list, pendingIntent, new LocationClient.OnAddGeofencesResultListener() {
            public void onAddGeofencesResult(int statusCode, String[] ids)
            {
                callback.onResult(new ConnectionStatus(statusCode, ids));
            }
        });
    }

    public void removeGeofences(Vector<String> ids, final RemoveGeofencesCallback callback)
    {
        client.removeGeofences(new ArrayList<String>(ids), new LocationClient.OnRemoveGeofencesResultListener() {
            public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] ids)
            {
                callback.onResult(new ConnectionStatus(statusCode, ids));
            }

            public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent)
            {
                callback.onResult(new ConnectionStatus(statusCode, null));
            }
        });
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
        if (result.hasResolution())
        {
            failedListener.onResolved(result.getErrorCode(), result.getResolution());
        }
        else
        {
            failedListener.onFailed(result.getErrorCode(), new String[0]);
        }
    }
}

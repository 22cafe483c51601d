// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (not served as a
// jar here). Fixes come from Android's own LocationManager (its fused provider where the device has
// one). Geofences are only recorded: this stand-in has no geofencing service to fire transitions;
// the static readers take the transition intents in the form that such a service fills in.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient extends StandInClient
{
    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final LocationManager manager;
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();
    private final Map<String, PendingIntent> geofences = new HashMap<String, PendingIntent>();

    public interface OnAddGeofencesResultListener
    {
        public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener
    {
        public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
        public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        super(context, callbacks, failedListener);
        this.manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void disconnect()
    {
        for (android.location.LocationListener l : updates.values()) manager.removeUpdates(l);
        updates.clear();
        super.disconnect();
    }

    public Location getLastLocation()
    {
        checkConnected();
        Location best = null;
        for (String provider : manager.getProviders(true))
        {
            Location l = manager.getLastKnownLocation(provider);
            if ((null != l) && ((null == best) || (l.getTime() > best.getTime()))) best = l;
        }
        return best;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener)
    {
        checkConnected();
        removeLocationUpdates(listener);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            public void onLocationChanged(Location location) { listener.onLocationChanged(location); }
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            public void onProviderEnabled(String provider) { }
            public void onProviderDisabled(String provider) { }
        };
        manager.requestLocationUpdates(providerFor(request.getPriority()), request.getInterval(), 0f, forward, Looper.getMainLooper());
        updates.put(listener, forward);
    }

    public void removeLocationUpdates(LocationListener listener)
    {
        final android.location.LocationListener forward = updates.remove(listener);
        if (null != forward) manager.removeUpdates(forward);
    }

    private String providerFor(int priority)
    {
        final List<String> all = manager.getAllProviders();
        if (all.contains("fused")) return "fused";
        if ((LocationRequest.PRIORITY_HIGH_ACCURACY == priority) && all.contains(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if ((LocationRequest.PRIORITY_NO_POWER != priority) && all.contains(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        return LocationManager.PASSIVE_PROVIDER;
    }

    public void addGeofences(List<Geofence> list, PendingIntent pendingIntent, OnAddGeofencesResultListener listener)
    {
        checkConnected();
        final String[] ids = new String[list.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = list.get(i).getRequestId();
            geofences.put(ids[i], pendingIntent);
        }
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(List<String> ids, OnRemoveGeofencesResultListener listener)
    {
        checkConnected();
        for (String id : ids) geofences.remove(id);
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, ids.toArray(new String[ids.size()]));
    }

    public static boolean hasError(Intent intent)
    {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent)
    {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent)
    {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent)
    {
        final String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (null == ids) return null;
        final List<Geofence> result = new ArrayList<Geofence>(ids.length);
        for (final String id : ids)
        {
            result.add(new Geofence() {
                public String getRequestId() { return id; }
            });
        }
        return result;
    }
}

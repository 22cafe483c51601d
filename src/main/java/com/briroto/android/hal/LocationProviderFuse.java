package com.briroto.android.hal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.hal.gms.common.GmsConnectionCallbacks;
import com.briroto.android.hal.gms.common.GmsConnectionFailedListener;
import com.briroto.android.hal.gms.common.GmsConnectionResult;
import com.briroto.android.hal.gms.common.PlayServicesCheck;
import com.briroto.android.hal.gms.location.GmsLocationClient;
import com.briroto.android.hal.gms.location.GmsLocationListener;
import com.briroto.android.hal.gms.location.GmsLocationRequest;

/**
 * Provider using the fused location client
 */
class LocationProviderFuse implements GLocationService, GmsConnectionCallbacks, GmsConnectionFailedListener, GmsLocationListener
{
    private Context                 context;
    private GmsLocationClient       fusedClient;
    private GLocationListener       listener;
    private int                     state;
    private boolean                 connected;
    private GmsLocationRequest      locationRequest;

    /**
     * Returns false on any error so the caller can fall back to the GPS and network provider.
     */
    public static boolean isAvailable(Context context)
    {
        try
        {
            // Are Play Services available?
            if (!PlayServicesCheck.isAvailable(context))
            {
                return false;
            }

            // Is the installed version sufficient?
            final int requiredVersion = 4000000;

            if (!PlayServicesCheck.hasMinimumVersion(context, requiredVersion))
            {
                return false;
            }

            if (!GmsLocationClient.isSupported(context))
            {
                return false;
            }

            return true;
        }
        catch (Throwable e)
        {
            // Ignore
        }

        return false;
    }

    /**
     * Create fused location provider
     */
    public LocationProviderFuse(Context context)
    {
        // Store context
        this.context = context;

        // Update state
        this.state = 1;

        // Clear flag
        this.connected = false;

        // Get some pre-defined settings
        setRequest(LocationProvider.createSettings(3));
    }

    /**
     * Start service
     */
    public void start()
    {
        // Check if client is created
        if (null == fusedClient)
        {
            // Create client and request it connect
            fusedClient = new GmsLocationClient(context, this, this);
            // The connection is made asynchronously; updates are only requested in onConnected.
            fusedClient.connect();
        }
    }

    /**
     * Stop service
     */
    public void stop()
    {
        if (null != fusedClient)
        {
            // Disconnect and drop client
            fusedClient.disconnect();
            fusedClient = null;

            // Mark that we are disconnected
            connected = false;
        }
    }

    /**
     * Check if service is running
     */
    public boolean isStarted()
    {
        return (null != fusedClient);
    }

    /**
     * Get last location (if available)
     */
    public GLocation getLastLocation()
    {
        // Before the connection completes this returns null even when a fix exists.
        if ((null != fusedClient) && (connected))
        {
            Location location = fusedClient.getLastLocation();
            return ((null == location) ? null : LocationProvider.toBrirotoLocation(location));
        }
        return null;
    }

    /**
     * Add listener
     */
    public void addListener(GLocationListener listener)
    {
        // Store listener
        this.listener = listener;
    }

    /**
     * Set desired request
     */
    public void setRequest(GLocationRequest request)
    {
        // Handle incorrect input
        if (null == request)
        {
            // Null input falls back to the mode 3 preset, the same as the constructor.
            request = LocationProvider.createSettings(3);
        }

        // Create location request from user settings
        locationRequest = createRequest(request);

        // Apply settings if connected
        applyRequest();
    }

    /**
     * Apply location request
     */
    protected void applyRequest()
    {
        // Need to be connected
        if (connected)
        {
            fusedClient.requestLocationUpdates(locationRequest, this);
        }
    }

    /**
     * Convert request to internal format
     */
    protected GmsLocationRequest createRequest(GLocationRequest request)
    {
        // Create the request
        GmsLocationRequest result = GmsLocationRequest.create();

        // Set some parameters
        result.setPriority(request.getPriority());
        // Only the priority and interval are carried over; the minimum distance and other fields
        // are dropped.
        result.setInterval(request.getTimeout());

        // We are done
        return result;
    }

    /**
     * Set new state
     */
    protected void setStatus(int status)
    {
        if (status != this.state)
        {
            // Set as new state
            state = status;

            // Notify
            if (null != listener)
            {
                listener.onStatusChanged(state);
            }
        }
    }

    /**
     * Check if location is enabled in the system
     */
    private boolean isLocationEnabled()
    {
        // Check for new API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                // KitKat and later report a single location mode; off means no source can deliver.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return (Settings.Secure.LOCATION_MODE_OFF != locationMode);
            }
            catch (Settings.SettingNotFoundException e)
            {
                // Ignore, we can just look at old settings instead
            }
        }

        // Old API
        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // The older setting lists the allowed providers; only GPS counts here, so a network-only
        // setting reads as disabled.
        return locationProviders.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * New location change notification
     */
    public void onLocationChanged(Location location)
    {
        if (null == listener)
        {
            return;
        }

        // Get Briroto representation
        GLocation result = LocationProvider.toBrirotoLocation(location);

        // Set ourselves in active state and notify the listener
        setStatus(3);
        listener.onLocationChanged(result);
    }

    /**
     * Fused connected
     */
    public void onConnected(Bundle bundle)
    {
        // Store flag
        connected = true;

        // Assign our desired request
        fusedClient.requestLocationUpdates(locationRequest, this);

        // Verify that location is enabled
        if (!isLocationEnabled())
        {
            // Only the disabled case is reported; when location is enabled the state stays as it
            // was until a fix arrives.
            setStatus(2);
        }
    }

    /**
     * Fused disconnected
     */
    public void onDisconnected()
    {
        // Store flag
        connected = false;
    }

    /**
     * Fused connection failed
     */
    public void onConnectionFailed(GmsConnectionResult connectionResult)
    {
        // Nothing to do
    }

    /**
     * Convert to string
     */
    @Override
    public String toString()
    {
        return "com.briroto.android.hal.LocationProviderFuse";
    }
}

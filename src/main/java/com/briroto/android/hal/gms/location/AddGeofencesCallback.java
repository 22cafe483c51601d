package com.briroto.android.hal.gms.location;

import com.briroto.android.hal.gms.common.ConnectionStatus;

/**
 * Result of adding geofences.
 */
public interface AddGeofencesCallback
{
    public void onResult(ConnectionStatus status);
}

package com.briroto.android.hal.gms.location;

import com.briroto.android.hal.gms.common.ConnectionStatus;

/**
 * Result of removing geofences.
 */
public interface RemoveGeofencesCallback
{
    public void onResult(ConnectionStatus status);
}

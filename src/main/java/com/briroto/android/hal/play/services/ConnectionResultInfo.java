package com.briroto.android.hal.play.services;

import com.briroto.android.hal.gms.common.GmsConnectionResult;
import com.google.android.gms.common.ConnectionResult;

/**
 * Why the activity recognition client failed to connect.
 */
public class ConnectionResultInfo extends GmsConnectionResult
{
    public ConnectionResultInfo(ConnectionResult result)
    {
        super(result);
    }
}

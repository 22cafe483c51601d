package com.briroto.android.hal.gms.common;

import android.app.PendingIntent;

import com.google.android.gms.common.ConnectionResult;

/**
 * Why a Play Services client failed to connect.
 */
public class GmsConnectionResult
{
    private final ConnectionResult result;

    public GmsConnectionResult(ConnectionResult result)
    {
        this.result = result;
    }

    public int getErrorCode()
    {
        return result.getErrorCode();
    }

    public boolean hasResolution()
    {
        return result.hasResolution();
    }

    public PendingIntent getResolution()
    {
        return result.getResolution();
    }
}

// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served as a
// jar here): the members the project's hal.gms/hal.play wrappers call.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution)
    {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() { return errorCode; }

    public boolean hasResolution() { return (0 != errorCode) && (null != resolution); }

    public PendingIntent getResolution() { return resolution; }
}

package com.briroto.android.hal.gms.common;

import android.app.PendingIntent;

/**
 * Failure of a Play Services client wrapper: either Play Services offers a resolution to start, or
 * it failed with a code, carrying the permissions that are missing (none for other failures).
 */
public interface OnFailedListener
{
    public void onResolved(int code, PendingIntent resolution);

    public void onFailed(int code, String[] permissions);
}

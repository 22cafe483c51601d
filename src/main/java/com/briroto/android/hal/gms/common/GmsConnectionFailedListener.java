package com.briroto.android.hal.gms.common;

/**
 * Connection failure of the fused location client wrapper.
 */
public interface GmsConnectionFailedListener
{
    public void onConnectionFailed(GmsConnectionResult result);
}

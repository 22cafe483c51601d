package com.briroto.android.hal.gms.common;

/**
 * Connection callbacks of the fused location client wrapper.
 */
public interface GmsConnectionCallbacks extends ConnectionCallbacks
{
}

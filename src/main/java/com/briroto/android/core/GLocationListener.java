package com.briroto.android.core;

/**
 * Receives new fixes and provider status codes.
 */
public interface GLocationListener extends GCommon
{
    public void onLocationChanged(final GLocation subject);
    public void onStatusChanged(final int nStatus);
}

package com.briroto.android.hal.play.services;

/**
 * Connection failure of the activity recognition client wrapper.
 */
public interface ConnectionFailedListener
{
    public void onConnectionFailed(ConnectionResultInfo result);
}

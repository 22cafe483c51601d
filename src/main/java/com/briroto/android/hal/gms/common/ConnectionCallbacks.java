package com.briroto.android.hal.gms.common;

import android.os.Bundle;

/**
 * Connection state of a Play Services client wrapper.
 */
public interface ConnectionCallbacks
{
    public void onConnected(Bundle connectionHint);

    public void onDisconnected();
}

package com.briroto.android.hal.play.services;

import com.briroto.android.hal.gms.common.ConnectionCallbacks;

/**
 * Connection state of the activity recognition client wrapper.
 */
public interface ConnectionListener extends ConnectionCallbacks
{
}

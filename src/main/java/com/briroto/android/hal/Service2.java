package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Provides basic start and stop operations.
 */
public interface Service2 extends GCommon
{
    /**
     * Start the service.
     */
    public void start();
    
    /**
     * Stop the service.
     */
    public void stop();
}

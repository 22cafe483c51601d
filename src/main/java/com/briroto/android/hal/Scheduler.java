package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Scheduler allows you to register {@link SizeListener} objects.
 */
public interface Scheduler extends GCommon
{
    /**
     *  Checks to see if the scheduler is available for use.
     *
     *  @return true if the scheduler is available.
     */
    boolean isAvailable();
    
    /**
     *  Registers a listener with a timeout.
     * 
     * @param listener The listener.
     * @param millis Timeout in milliseconds.
     * @see #unregisterListener(SizeListener)
     */
    void registerListenerTimed(SizeListener listener, long millis);
    
    /**
     *  Unregisters a listener.
     *  
     *  @param listener The listener
     * @see #registerListenerTimed(SizeListener,long)
     */
    void unregisterListener(SizeListener listener);
}

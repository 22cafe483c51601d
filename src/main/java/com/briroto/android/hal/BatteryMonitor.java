package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  A BatteryMonitor is an object that monitors the device battery. You may query the 
 *  object at any time, or optionally set a {@link PowerStateListener}.
 */
public interface BatteryMonitor extends GCommon
{

    /**
     *  Sets the power state listener.
     * @param listener Battery listener to set.
     */
    void setListener(PowerStateListener listener);
    
    /**
     *  Starts receiving power updates.
     */
    void start();
    
    /**
     *  Stops receiving power updates.
     */
    void stop();
    
    /**
     * Gets the current battery level.
     * @return Battery level.
     */
    int getLevel();
    
    /**
     *  Determines if the device is charging.
     * @return True if the device is charging.
     */
    boolean isCharging();
    
    /**
     * Determines if the device battery is present.
     * @return True if the device battery is present.
     */
    boolean isPresent();

    /**
     *  Enables monitoring until {@link #disableMonitoring()} is called.
     */
    void enableMonitoring();
    
    /**
     *  Disables monitoring.
     */
    void disableMonitoring();
}

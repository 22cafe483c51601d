package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Listener that enables a way for interested parties to react to changes in power state
 *  @see BatteryMonitor
 */
public interface PowerStateListener extends GCommon
{
    /**
     *  Fires when the power state has changed. 
     *  @param level Battery level.
     *  @param charging True if the battery is charging.
     *  @param present True if the battery is present.
     */
    void onStateChanged(int level, boolean charging, boolean present);

    /**
     *  Fires on an update.
     */
    void onUpdate();
}

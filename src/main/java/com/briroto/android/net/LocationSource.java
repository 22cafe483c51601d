package com.briroto.android.net;

import com.briroto.android.api.Settings;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BatteryMonitor;
import com.briroto.android.hal.PowerStateListener;

/**
 * The battery monitor: battery and power hooks that decide whether location may run.
 */
public interface LocationSource
    extends Settings
{
    /**
     * Starts the source
     *
     * @param session the parent session
     */
    public void start(AppContext session);

    public void stop();

    public void refresh();

    /**
     * Reports the battery state, for the given ticket or for all.
     */
    public void reportState(Ticket ticket);

    /**
     * @return The battery monitor.
     */
    public BatteryMonitor getReceiver();

    /**
     * @return The power state listener.
     */
    public PowerStateListener asListener();

    public void update();
}

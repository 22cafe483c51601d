package com.briroto.android.net;

import com.briroto.android.api.Settings;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BatteryMonitor;
import com.briroto.android.hal.PowerStateListener;

/**
 * A source of location updates with battery and power hooks. Updates are started and stopped apart
 * from start and stop.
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

    @Override
    public void stop();

    public void startUpdates();

    /**
     * Called when the current ticket changes.
     */
    public void onTicketChanged(Ticket ticket);

    /**
     * @return The battery monitor.
     */
    public BatteryMonitor getBatteryMonitor();

    /**
     * @return The power state listener.
     */
    public PowerStateListener getPowerStateListener();

    public void stopUpdates();
}

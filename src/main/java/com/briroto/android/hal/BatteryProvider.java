/*
 * Tracks battery level, charging state and presence from the battery-changed broadcast, and can
 * hold a partial wake lock. start registers this object as a receiver once. onReceive turns each
 * update into a percentage and a plug state, caches them for the getters and forwards them to the
 * listener. stop unregisters and always releases the wake lock. Until the first broadcast arrives,
 * the getters report level -1, not charging and present.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.briroto.android.net.DiagLog;

/**
 * Battery monitor class.
 */
class
BatteryProvider
    extends BroadcastReceiver
    implements BatteryMonitor
{
    /**
     * Creates the battery provider for the given context.
     *
     */
    public
    BatteryProvider(
        Context context
    )
    {
        this.context    = context;
        this.registered = false;
        this.listener   = null;
        // -1 marks that no reading has arrived yet; the first ACTION_BATTERY_CHANGED replaces it.
        this.level      = -1;
        this.plugged    = false;
        this.present    = true;
        this.wakeLock   = null;
    }

    private Context          context;
    private boolean          registered; // Has our broadcast receiver been registered?
    private PowerStateListener listener;
    private int              level;
    private boolean          plugged;
    private boolean          present;    // Is the battery installed?
    private PowerManager.WakeLock wakeLock;

    // BatteryMonitor interface
    /** @see com.briroto.android.hal.BatteryMonitor.setListener */
    public void
    setListener(
        PowerStateListener listener
    )
    {
        // May be null; onReceive checks before calling, so clearing it only stops notifications.
        this.listener = listener;
    }

    /** @see com.briroto.android.hal.BatteryMonitor.start */
    public void
    start()
    {
        try
        {
            // The registered flag makes repeated start calls register only once.
            if (!registered)
            {
                registered = true;
                // ACTION_BATTERY_CHANGED is sticky, so Android delivers the current battery state
                // to onReceive right after registration.
                context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }
        catch (Throwable e)
        {
            DiagLog.logThrowable(e, false);
        }
    }

    /** @see com.briroto.android.hal.BatteryMonitor.stop */
    public void
    stop()
    {
        try
        {
            if (registered)
            {
                registered = false;
                context.unregisterReceiver(this);
            }
        }
        catch (Throwable e)
        {
            DiagLog.logThrowable(e, false);
        }
        finally
        {
            // The finally block runs even if unregistering failed, so stop always releases any
            // wake lock taken by enableMonitoring.
            disableMonitoring();
        }
    }

    /** @see com.briroto.android.hal.BatteryMonitor.getLevel */
    public int
    getLevel()
    {
        return level;
    }

    /** @see com.briroto.android.hal.BatteryMonitor.isCharging */
    public boolean
    isCharging()
    {
        return plugged;
    }

    /** @see com.briroto.android.hal.BatteryMonitor.isPresent */
    public boolean
    isPresent()
    {
        return present;
    }

    // BroadcastReceiver interface
    /** @see android.content.BroadcastReceiver.onReceive */
    public void
    onReceive(
        Context context,
        Intent intent
        )
    {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action))
        {
            try
            {
                int plugged     = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Defaults of 100 for both level and scale give 100% when those extras are
                // missing.
                int level       = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int scale       = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
                DiagLog.log(3, "[BatteryProvider.onReceive] level:" + level + " plugged:" + plugged + " present:" + present);

                // If level is above 0, we know we definitely have a battery present
                if (level > 0)
                {
                    present = true;
                }

                // Convert level to a percent
                level = (level * 100) / scale;

                // What plugged state just occurred?
                boolean isPlugged = (plugged > 0);

                // Send out the notification(s) if need be
                this.level   = level;
                this.plugged = isPlugged;
                this.present = present;
                if (null != listener)
                {
                    listener.onStateChanged(level, isPlugged, present);
                }
            }
            catch (Throwable e)
            {
                DiagLog.logThrowable(e, false);
            }
        }
    }

    /** @see com.briroto.android.hal.BatteryMonitor.enableMonitoring */
    public void
    enableMonitoring()
    {
        // Grab the wake lock
        if (null == wakeLock)
        {
            try
            {
                DiagLog.log(1, "[BatteryProvider::acquireWakeLock] Acquiring wake lock");
                PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the screen is off. It is
                // acquired without a timeout, so it lasts until disableMonitoring or stop.
                wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Briroto-" + context.getPackageName());
                wakeLock.acquire();
            }
            catch (Throwable e)
            {
                DiagLog.logThrowable(e, false);
            }
        }
    }

    /** @see com.briroto.android.hal.BatteryMonitor.disableMonitoring */
    public void
    disableMonitoring()
    {
        // Release the wake lock
        if (null != wakeLock)
        {
            try
            {
                DiagLog.log(1, "[BatteryProvider::releaseWakeLock] Releasing wake lock");
                wakeLock.release();
            }
            catch (Throwable e)
            {
                DiagLog.logThrowable(e, false);
            }
            // Cleared even when release throws, so the next enableMonitoring creates a fresh lock.
            wakeLock = null;
        }
    }
}

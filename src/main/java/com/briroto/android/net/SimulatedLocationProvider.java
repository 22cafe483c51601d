package com.briroto.android.net;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GLocationService;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Location source for testing. Once started, it sends one generated fix per second near a base
 * point, moving east and swinging north and south.
 */
public class SimulatedLocationProvider implements GLocationService
{
    private GLocationListener listener;
    private GLocation baseLocation;
    private GLocation lastLocation;
    private boolean started;
    private long startTime;
    private Runnable task;
    private GScheduler scheduler;


    public SimulatedLocationProvider(GScheduler scheduler)
    {
        this.scheduler = scheduler;
        // The default base point has time 0 and no altitude, bearing, speed or accuracy.
        baseLocation = GFactory.createLocation(0, 47.620635, -122.349254,
                                               Float.NaN, Float.NaN, Float.NaN,
                                               Float.NaN, Float.NaN);
        started = false;
        startTime = Platform.getTime();
    }

    public SimulatedLocationProvider(GScheduler scheduler, GLocation loc)
    {
        this.scheduler = scheduler;
        baseLocation = loc;
        started = false;
        startTime = Platform.getTime();
    }

    /**
     * Only the first call schedules the task, so repeated starts do not stack timers.
     */
    public void start()
    {
        if (started)
        {
            return;
        }
        started = true;

        task = new SimulatedLocationTask(Helpers.<SimulatedLocationProvider>wrap(this));
        scheduler.postDelayed(task, 1000);
    }

    public void stop()
    {
        if (!started)
        {
            return;
        }

        started = false;

        if (task != null)
        {
            scheduler.cancel(task);
            task = null;
        }
    }

    public boolean isStarted()
    {
        return started;
    }

    public GLocation getLastLocation()
    {
        return lastLocation;
    }

    public void addListener(GLocationListener list)
    {
        // Holds only one listener; a second call replaces the first.
        listener = list;
    }

    public void setRequest(GLocationRequest request) {}

    /**
     * Called by the timer task. It reschedules itself each second until stop, and after stop the
     * next run clears the task and ends the loop.
     */
    public void simulateMove()
    {
        if (!started)
        {
            task = null;
            return;
        }

        if (listener != null)
        {
            long now = Platform.getTime();
            // The phase grows with elapsed time, roughly one full sine cycle every 42000 ms.
            double dt = (double) (now - startTime) * 3.14159625 / 21000.0;

            double lat = baseLocation.getLatitude();
            // Latitude swings at most 0.001 degrees from the base, and longitude grows by 0.001
            // degrees per radian of phase.
            lat += Math.sin(dt) / 1000.0;
            double lng = baseLocation.getLongitude();
            lng += dt / 1000.0;
            float alt = 10.0f;
            float bearing = 0.0f;
            float speed = 0.0f;
            float accuracy = 3.0f;
            float vaccurary = 3.0f;
            lastLocation = new TrackPoint(now, lat, lng, speed, bearing, alt,
                                              accuracy, vaccurary);

            listener.onLocationChanged(lastLocation);
        }

        // Recreated only if stop cleared it and start ran again before this tick.
        if (task == null)
        {
            task = new SimulatedLocationTask(Helpers.<SimulatedLocationProvider>wrap(this));
        }

        scheduler.postDelayed(task, 1000);
    }

}

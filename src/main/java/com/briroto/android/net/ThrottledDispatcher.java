package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GGeofenceListener;
import com.briroto.android.core.GGeofenceManager;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.GVector;

import static com.briroto.android.hal.Helpers.wrapThis;

/**
 * Holds geofences and reports each one to the single listener once it has stayed near the location
 * long enough. A timer every 5 s re-checks readiness.
 */
class ThrottledDispatcher implements GGeofenceManager
{
    public static final long DISPATCH_INTERVAL_MS = 5000;

    public ThrottledDispatcher(GScheduler scheduler)
    {
        m_scheduler = scheduler;
        m_geofences = new GVector<GGeofence>();
    }

    @Override
    public void addListener(GGeofenceListener listener)
    {
        // Only one listener is kept. A later call replaces the earlier one.
        m_listener = listener;
    }

    @Override
    public void onLocation(GLocation location)
    {
        // Save the location before processing.
        m_location = location;

        // Refresh the estimates of all geofences against the new location.
        if (null != m_location)
        {
            refreshEstimates(m_location);
        }
    }

    @Override
    public void addGeofence(GGeofence geofence)
    {
        // Add a new geofence to our list of items.
        m_geofences.addElement(geofence);

        // Immediately try to assess if the newly created geofence
        // can be flushed to anyone who is listening.  Otherwise run
        // a fresh scheduler dispatch so that we wait some number of
        // seconds before it comes out.
        if (null != m_location)
        {
            refreshEstimates(m_location);
        }
        // This is always true right after an add. scheduleDispatch() does nothing if a task is
        // already pending.
        if (m_geofences.size() > 0)
        {
            scheduleDispatch();
        }
    }

    @Override
    public void addGeofences(GArray<GGeofence> geofences)
    {
        // Add new geofences to our list of items.
        int length = geofences.length();
        for (int ii=0; ii<length; ii++)
        {
            GGeofence geofence = geofences.at(ii);
            m_geofences.addElement(geofence);
        }

        // Immediately try to assess if the newly created geofences
        // can be flushed to anyone who is listening.  Otherwise run
        // a fresh scheduler dispatch so that we wait some number of
        // seconds before they come out.
        if (null != m_location)
        {
            refreshEstimates(m_location);
        }
        if (m_geofences.size() > 0)
        {
            scheduleDispatch();
        }
    }

    @Override
    public void removeGeofence(GGeofence geofence)
    {
        // Remove only the matching geofence.  If that removes the
        // last of them all, we can cancel any pending dispatches.
        m_geofences.removeElement(geofence);
        // The pending task is kept while any geofence remains, so it keeps rescheduling itself.
        if (0 == m_geofences.size())
        {
            cancelDispatch();
        }
    }

    @Override
    public GArray<GGeofence> getGeofences()
    {
        // Cancel any pending dispatch.
        cancelDispatch();

        // Hand ownership of the geofences back to the caller.
        GVector<GGeofence> older = m_geofences;
        // Swaps in a fresh list, so the caller gets the old list and the dispatcher starts out
        // empty.
        m_geofences = new GVector<GGeofence>();
        return older;
    }

    @Override
    public GArray<GGeofence> listGeofences()
    {
        // A copy, so the caller's reading leaves the dispatcher's list as it is.
        return new GVector<GGeofence>(m_geofences);
    }

    private boolean refreshEstimates(GLocation location)
    {
        // Calculate the current time once so it's not dynamically
        // calculated for every item.
        long now = Clock.getTime();

        // Step through each geofence and see if the current location is a
        // better result.  If we find a new estimate, we may need to store
        // a new timestamp.
        int length = m_geofences.size();
        for (int ii=0; ii<length; ii++)
        {
            Geofence item = (Geofence)m_geofences.elementAt(ii);
            // The distance is overwritten on every location. bestAccuracy keeps the minimum seen
            // so far.
            item.bestDistance = location.distanceTo(item);
            if (item.bestDistance < item.bestAccuracy)
            {
                // The new information is indeed a better location.
                item.bestAccuracy = item.bestDistance;

                // If the outstanding timestamp is more than 20s away or the
                // item isn't stale yet, push out a timestamp which is some
                // amount of seconds (based on the distance) in the future.
                if ((item.timestamp - now) > 20000 || !item.stale)
                {
                    // Deadline is 20 s plus 0.8 s per metre of best distance. Example: 100 m gives
                    // now + 80 s + 20 s, so the deadline is 100 s away.
                    item.timestamp = now + (long)(item.bestAccuracy / 1.25) * 1000 + 20000;
                }
            }
        }

        // Attempt to dispatch anything that is ready.
        return flushReady(now);
    }

    public boolean flushReady(long now)
    {
        // Step through all of our geofences to see if any can be dispatched
        // to the listener.  The result vector is allocated lazily.
        boolean location = false;
        GVector<Geofence> completed = null;

        // Step through the geofences and assess if they are stale.  For each
        // of 8 distance thresholds we track since when the geofence has been
        // continuously within it; once that lasts longer than the period for
        // the threshold, the geofence is marked stale.
        int length = m_geofences.size();
        for (int ii=0; ii<length; ii++)
        {
            Geofence item = (Geofence)m_geofences.elementAt(ii);
            if (!item.stale)
            {
                for (int jj=0; jj<8; jj++)
                {
                    // Calculate the required period for each of the 8 samples.
                    long offset = (long)(300000 - jj * (300000.0f/7.0f));

                    // The distance threshold shrinks with each sample.
                    if (item.bestDistance <= (1000.0f - jj * 135.71428f))
                    {
                        // Distance was within threshold, track it if we need
                        // to and check if the period has elapsed.
                        if (0 == item.history[jj])
                        {
                            // Zero means "not currently inside". The first sample inside starts
                            // the clock.
                            item.history[jj] = now;
                        }
                        if ((now - item.history[jj]) >= offset)
                        {
                            // No point in assessing the rest.
                            item.stale = true;
                            break;
                        }
                    }
                    else
                    {
                        // Distance was outside the threshold, clear it out.
                        item.history[jj] = 0;
                    }
                }
            }

            // If we passed the timestamp or if we're out of the accuracy
            // estimate by 500m, mark the geofence and collect it.
            if (item.stale && !item.dirty && (item.timestamp <= now || item.bestDistance >= (item.bestAccuracy + 500.0f)))
            {
                location = true;
                item.dirty = true;
                if (null == completed)
                {
                    completed = new GVector<Geofence>();
                }
                completed.addElement(item);
            }
        }

        // Tell anyone listening about any completed geofences.
        if (null != completed)
        {
            int size = completed.size();
            for (int ii=0; ii<size; ii++)
            {
                GGeofence geofence = (GGeofence)completed.elementAt(ii);
                if (null != m_listener)
                {
                    m_listener.onGeofenceAdded(geofence);
                }
            }
        }

        return location;
    }

    private void scheduleDispatch()
    {
        if (null == m_task)
        {
            m_task = new DispatchTask2(wrapThis(this));
            // At most one task is outstanding. The task reposts itself through
            // rescheduleDispatch().
            m_scheduler.postDelayed(m_task, DISPATCH_INTERVAL_MS);
        }
    }

    private void cancelDispatch()
    {
        if (null != m_task)
        {
            m_scheduler.cancel(m_task);
            m_task = null;
        }
    }

    public void rescheduleDispatch()
    {
        // Reposts only while a task exists, so after cancelDispatch() the chain stops.
        if (null != m_task)
        {
            m_scheduler.postDelayed(m_task, DISPATCH_INTERVAL_MS);
        }
    }

    private GScheduler m_scheduler;
    private Runnable m_task;
    private GVector<GGeofence> m_geofences;
    private GGeofenceListener m_listener;
    private GLocation m_location;
};

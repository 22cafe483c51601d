/*
 * Polls the status endpoint by queueing a GogoFlightStatusJob with itself as the callback. A
 * detected flight number goes to GogoService.onFlightNumber, which stops this watcher; an
 * unavailable reply schedules another request. start must come first, because it sets the
 * scheduler, queue and poll task.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GScheduler;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class ServerWatcher implements FlightStatusCallback {
    public ServerWatcher(
        String  statusUrl)
    {
         m_endpoint = statusUrl;
    }

    public void start(
        GogoService         listener,
        GScheduler          scheduler,
        TaskQueue           queue)
    {
        // Save references
        m_listener = listener;
        m_scheduler = scheduler;
        m_queue = queue;
        m_pollTask = new ServerWatchTask(Helpers.wrap(this));
        
        // Go ahead and send request now
        sendRequest();
    }

    public void stop() {
        // Once stop clears these references, late replies do nothing: sendRequest skips a null
        // queue, scheduleNext skips a null scheduler or task, and onFlightNumber skips a null
        // listener.
        if (null != m_pollTask) {
            m_scheduler.cancel(m_pollTask);
            m_pollTask = null;
        }
        
        // Release references
        m_listener = null;
        m_scheduler = null;
        m_queue = null;
    }

    protected void sendRequest() {
        if (null != m_queue) {
            m_queue.addTask(new GogoFlightStatusJob(Helpers.wrap(this), m_endpoint));
        }
    }

    @Override
    public void onFlightNumber(
        String  flight,
        GValue  info,
        boolean inFlight)
    {
        // No further poll is scheduled on this path, so polling ends once a flight number arrives.
        if (null != m_listener) {
            m_listener.onFlightNumber(flight, info, inFlight);
        }
    }
    
    @Override
    public void onFlightInfo(
        GLocation   location)
    {
        // Not used
    }

    @Override
    public void onFlightUnavailable() {
        // Schedule the next poll as normal
        scheduleNext();
    }

    protected void scheduleNext() {
        if ((null != m_scheduler) && (null != m_pollTask)) {
            m_scheduler.postDelayed(m_pollTask, FLIGHT_POLL_RATE);
        }
    }

    /**
     * 100 * 100 = 10000, the delay passed to postDelayed between unavailable replies and the next
     * request.
     */
    private static final int FLIGHT_POLL_RATE               = 100 * 100;

    private GogoService        m_listener;
    private GScheduler  m_scheduler;
    private TaskQueue   m_queue;
    private Runnable    m_pollTask;
    private String      m_endpoint;
}

/*
 * Supplies calendar events as a list of ArrivalInfo without blocking the caller. start stores the
 * listener and event sink and calls refresh, which submits one CalendarQueryTask to the WorkerPool
 * unless one is already running. The task posts a ResultDelivery to the sink, and its run calls
 * onResults, which stores the list, clears task and notifies the listener. stop cancels the
 * outstanding future and drops the listener and sink. The static projections and toLocalTime are
 * shared with CalendarQueryTask.
 */
package com.briroto.android.hal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briroto.android.core.GScheduler;
import com.briroto.android.net.ArrivalInfo;
import com.briroto.android.net.DiagLog;

import java.util.TimeZone;
import java.util.concurrent.Future;

class
CalendarEventProvider
    implements DataProvider
{
    /**
     * Creates the provider for the given context.
     *
     */
    public
    CalendarEventProvider(
        Context context
    )
    {
        this.context = context;
    }

    protected Context     context;
    protected SensorSource  listener;
    protected GScheduler eventSink;
    private CalendarQueryTask  task;
    private Future            future;
    private GVector<ArrivalInfo>  results = null;

    // DataProvider implementation
    /** @see com.briroto.android.hal.DataProvider */
    public void
    start(
        SensorSource listener,
        GScheduler eventSink
    )
    {
        // Set the event sink and current listener
        this.listener = listener;
        // CalendarQueryTask copies eventSink in its constructor, so it must be set before refresh
        // runs.
        this.eventSink = eventSink;

        // Kick off a refresh
        refresh();
    }

    /** @see com.briroto.android.hal.DataProvider */
    public void
    stop()
    {
        // Cancel any tasks
        if (task != null)
        {
            try
            {
                // Cancelling with true interrupts the worker thread, and CalendarQueryTask checks
                // Thread.interrupted between steps to stop early.
                future.cancel(true);
            }
            catch (Throwable dummy)
            {
            }

            // A ResultDelivery posted before the cancel still calls onResults, which stores the
            // results but no longer notifies because listener is null.
            task = null;
            future = null;
        }

        // Clear the listener and event sink
        listener = null;
        eventSink = null;
    }

    /** @see com.briroto.android.hal.DataProvider */
    public void
    refresh()
    {
        // Already have a thread out?
        if (task != null)
        {
            // At most one query runs at a time; refresh calls made while one is running are
            // dropped, not queued.
            return;
        }

        // Initiate the query thread and enqueue
        task = new CalendarQueryTask(this, listener, context);
        // The task captures the listener and context at this moment, so a later start with a new
        // listener does not change a query that is already running.
        future = WorkerPool.getInstance().submit(task);
    }

    /**
     * Called when the thread finishes so that we can store the results and
     * raise notice to the listener.
     *
     * @param results The results of the calendar query.
     */
    public void
    onResults(
        GVector<ArrivalInfo> results
    )
    {
        // Store the results and mark us as no longer running
        this.results = results;
        // Clearing task here is what lets the next refresh start a new query.
        task = null;

        // Notify the listener that we have new information
        if (listener != null)
        {
            // The listener is given this provider and reads the new list through getResults.
            listener.setListener(this);
        }
    }

    /** @see com.briroto.android.hal.DataProvider */
    public GVector<ArrivalInfo>
    getResults()
    {
        // null until the first query finishes, and also null when that query got no cursor.
        return results;
    }

    /**
     * Converts a time from a given time zone to local time.
     *
     * @param  utcTime    Milliseconds since epoch.
     * @param  aTimezone  Timezone in which time was adjusted.
     * @return The converted local time.
     */
    /*package*/ static long
    toLocalTime(
        long utcTime,
        String aTimezone
    )
    {
        try
        {
            TimeZone eventTimeZone = TimeZone.getTimeZone(aTimezone);
            if (null == eventTimeZone)
            {
                return utcTime;
            }

            TimeZone userTimeZone = TimeZone.getDefault();
            if (null == userTimeZone)
            {
                return utcTime;
            }

            // Shifts the instant by the event zone's offset minus the device zone's offset at that
            // instant. For example, an event zone at UTC+2 with a device at UTC-5 adds 7 hours.
            // TimeZone.getTimeZone returns GMT for unknown IDs, so an unrecognised zone counts as
            // offset 0.
            return utcTime
                + eventTimeZone.getOffset(utcTime) - userTimeZone.getOffset(utcTime);
        }
        catch (Throwable ignore)
        {
            DiagLog.logThrowable(ignore, false);
        }

        return utcTime;
    }

    @SuppressLint("InlinedApi")
    static final String EVENT_PROJECTION[] =
    {
        "event_id",
        "title",
        "begin",
        "eventTimezone",
        "eventLocation",
        "allDay",
        "organizer",
    };
    /**
     * These indexes follow the order of EVENT_PROJECTION, and CalendarQueryTask reads the same
     * positions as literal numbers, so reordering the projection means changing both.
     */
    private static final int COL_EVENT_ID    = 0;
    private static final int COL_TITLE       = 1;
    private static final int COL_BEGIN       = 2;
    private static final int COL_TIMEZONE    = 3;
    private static final int COL_LOCATION    = 4;
    private static final int COL_ALL_DAY     = 5;
    private static final int COL_ORGANIZER   = 6;

    @SuppressLint("InlinedApi")
    static final String ATTENDEE_PROJECTION[] =
    {
        "attendeeName",
        "attendeeEmail",
    };
    /**
     * The same rule applies to ATTENDEE_PROJECTION: name at 0, email at 1.
     */
    private static final int COL_ATTENDEE_NAME  = 0;
    private static final int COL_ATTENDEE_EMAIL = 1;
}

/*
 * Runs the calendar query off the calling thread and hands the list back through the provider's
 * event sink. run calls queryEvents, which reads the calendar names and fetches event instances in
 * a window around now. For each instance it builds an organizer and an attendee list and wraps
 * them in an ArrivalInfo entry. run then posts a ResultDelivery, so onResults runs wherever the
 * sink executes its tasks. Thread.interrupted is checked between cursor steps, so cancelling the
 * future ends the work early and keeps the rows gathered so far.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.briroto.android.api.Invite2;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.ArrivalInfo;
import com.briroto.android.net.ObjectFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runnable task which is enqueued to execute the calendar query without
 * holding up the main thread.  When done, the results are posted to the
 * provider's event sink.
 */
class
CalendarQueryTask
    implements Runnable
{
    public
    CalendarQueryTask(
        CalendarEventProvider provider,
        SensorSource window,
        Context context
    )
    {
        this.provider = provider;
        this.window   = window;
        this.context  = context;
        // The sink is copied now, so a later stop that nulls the provider's field does not affect
        // posting.
        eventSink = provider.eventSink;
        // queryEvents replaces this list and sets it to null when no instance cursor is returned.
        results = new GVector<ArrivalInfo>();
    }

    private CalendarEventProvider provider = null;
    private SensorSource window = null;
    private Context context = null;
    private GScheduler eventSink = null;
    private GVector<ArrivalInfo> results = null;

    // Runnable interface
    public void
    run()
    {
        // Do what we need to do to get the data, then send it back to the
        // listener
        try
        {
            queryEvents();
            // Any exception from the query or the post is swallowed, and then no ResultDelivery is
            // posted and onResults is not called.
            eventSink.post(new ResultDelivery(provider, results));
        }
        catch (Exception ignore)
        {
        }
    }

    private void
    queryEvents()
    {
        GVector<ArrivalInfo> arrivals = null;
        ContentResolver resolver = context.getContentResolver();

        // Grab the calendar names -- attendees with the same email address
        // as a calendar on the account are left out
        ArrayList<String> calendars = CalendarProvider.getCalendarNames(resolver);

        // Create the range of times which will be used in the query
        long currentTime = System.currentTimeMillis();
        // The window runs from now minus getInterval to now plus getLastTime. For example, values
        // of 3,600,000 and 86,400,000 query from one hour ago to one day ahead.
        long before = window.getInterval();
        long after = window.getLastTime();

        // Query for the event instances between the dates
        Cursor instanceCursor = null;
        // Thread.interrupted also clears the interrupt flag, so each interrupt is seen by only one
        // of these checks.
        if (!Thread.interrupted())
        {
            instanceCursor = CalendarInstances.query(resolver, CalendarEventProvider.EVENT_PROJECTION, currentTime - before, currentTime + after);
        }

        // No results?
        if (instanceCursor == null)
        {
            // Store the results and return
            this.results = arrivals;
            return;
        }

        // Result storage
        arrivals = new GVector<ArrivalInfo>(instanceCursor.getCount());

        // An empty cursor makes moveToFirst return false and gives an empty list.
        boolean instanceValid = instanceCursor.moveToFirst();
        while (instanceValid)
        {
            // We're done if interrupted
            if (Thread.interrupted())
            {
                // Breaking out keeps the entries gathered so far, and the cursor is still closed
                // below.
                break;
            }

            // Grab the desired information from the cursor
            long eventId = instanceCursor.getLong(0);
            long beginTime = instanceCursor.getLong(2);
            String title = Helpers.sanitize(instanceCursor.getString(1));
            String location = Helpers.sanitize(instanceCursor.getString(4));
            // All-day only when the column is exactly 1.
            boolean isAllDay = (instanceCursor.getInt(5) == 1);
            String organizer = Helpers.sanitize(instanceCursor.getString(6));

            // Calculate the local time
            String timezone = Helpers.sanitize(instanceCursor.getString(3));
            beginTime = CalendarEventProvider.toLocalTime(beginTime, timezone);

            // ONLY tell listener about the organizer if it's not Google Calendar
            Invite2 organizerObj = null;
            // When the organizer address has this suffix, organizerObj stays null and the entry
            // carries no organizer object.
            if (!organizer.toLowerCase().endsWith("calendar.google.com"))
            {
                organizerObj = ObjectFactory.createApiObject(ObjectFactory.parseCodeB(organizer), organizer, organizer);
            }

            // Query the event for attendees
            GVector<Invite2> attendees = null;
            Cursor attendeeCursor = null;
            if (!Thread.interrupted())
            {
                // An interrupt here leaves attendees null for this entry, but the entry is still
                // added.
                attendeeCursor = CalendarAttendees.query(resolver, eventId, CalendarEventProvider.ATTENDEE_PROJECTION);
            }
            if (attendeeCursor != null)
            {
                attendees = new GVector<Invite2>(attendeeCursor.getCount());

                boolean attendeeValid = attendeeCursor.moveToFirst();
                while (attendeeValid)
                {
                    // We're done if interrupted
                    if (Thread.interrupted())
                    {
                        break;
                    }

                    // Get the name and email
                    String attendeeName = Helpers.sanitize(attendeeCursor.getString(0));
                    String attendeeEmail = Helpers.sanitize(attendeeCursor.getString(1));
                    int attendeeType = ObjectFactory.parseCodeB(attendeeEmail);

                    // Locale of the app's resources, used for lowercasing the email
                    Locale locale = context.getResources().getConfiguration().locale;

                    // Compare vs. calendars
                    boolean wasCalendarMatch = false;
                    // Only attendees whose parsed type is 2 or 3 and whose address lacks the
                    // calendar suffix are considered; all others are dropped.
                    if (   (   (2 == attendeeType)
                            || (3 == attendeeType))
                        && !attendeeEmail.toLowerCase(locale).endsWith("calendar.google.com"))
                    {
                        for (String calendar : calendars)
                        {
                            if (attendeeEmail.equalsIgnoreCase(calendar))
                            {
                                wasCalendarMatch = true;
                            }
                        }
                        if (!wasCalendarMatch)
                        {
                            attendees.add(ObjectFactory.createApiObject(attendeeType, attendeeName, attendeeEmail));
                        }
                    }

                    attendeeValid = attendeeCursor.moveToNext();
                }

                // Closed after the loop whether it finished or was interrupted.
                attendeeCursor.close();
            }

            // Fill out arrival information
            ArrivalInfo info = ObjectFactory.createEntry(
                title, isAllDay, beginTime, location, organizerObj, attendees);
            // Entries keep the order in which the instance cursor returned them.
            arrivals.add(info);

            instanceValid = instanceCursor.moveToNext();
        }

        // Done with the cursor
        instanceCursor.close();

        // Store the results and return
        this.results = arrivals;
    }
}

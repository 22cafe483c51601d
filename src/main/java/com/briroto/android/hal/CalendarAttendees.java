/*
 * Queries the attendees of one calendar event, preferring the static
 * CalendarContract.Attendees.query method and otherwise querying a content URI filtered by event
 * id. initialize runs once and resolves the query method and the URI. When the CONTENT_URI field
 * is not found, it builds the URI from CalendarProvider's base URI instead.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class CalendarAttendees
{
    private static boolean initialized = false;

    private static Class<?>         attendeesClass = null;
    private static Method           queryMethod = null;
    private static Uri              contentUri = null;

    private static void initialize(ContentResolver resolver)
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                attendeesClass = Class.forName("android.provider.CalendarContract$Attendees");
            }
            catch (Throwable tr1)
            {
            }

            if (null != attendeesClass)
            {
                try
                {
                    queryMethod = attendeesClass.getMethod("query",
                                                           new Class<?>[] {
                        ContentResolver.class,
                        Long.TYPE,
                        new String[0].getClass()
                    });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    contentUri = (Uri) attendeesClass.getField("CONTENT_URI").get(null);
                }
                catch (Throwable tr)
                {
                }
            }

            // Unlike in CalendarAlerts, this fallback is inside the one-time block, so if the
            // provider URI is null on the first call the attendees URI stays null for the life of
            // the process.
            if (null == contentUri)
            {
                if (null != CalendarProvider.getContentUri(resolver))
                {
                    contentUri = Uri.withAppendedPath(CalendarProvider.getContentUri(resolver), "attendees");
                }
            }
        }
    }

    public static Cursor query(ContentResolver resolver, long eventId, String[] projection)
    {
        initialize(resolver);

        if (null != queryMethod)
        {
            try
            {
                // Static method, so the receiver is null; the event id is boxed to match the long
                // parameter.
                return (Cursor) queryMethod.invoke(null, new Object[] { resolver, eventId, projection }); 
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        // Reached when the reflective method is unavailable or threw; null here means no URI could
        // be resolved at all.
        if (null == contentUri)
        {
            return null;
        }
        // The selection is built by concatenation, so eventId 42 gives "event_id=42" with no
        // selection arguments.
        return resolver.query(contentUri, projection, "event_id=" +  eventId, null, null);
    }
}

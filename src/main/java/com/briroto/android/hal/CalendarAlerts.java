/*
 * Resolves the content URI of calendar alerts. It uses CalendarContract.CalendarAlerts.CONTENT_URI
 * when that class exists, and otherwise the provider URI from CalendarProvider with
 * "calendar_alerts" appended.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.net.Uri;

public class CalendarAlerts
{
    private static boolean initialized = false;

    private static Class<?>         calendarAlertsClass = null;
    private static Uri              contentUri = null;

    private static void initialize(ContentResolver resolver)
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                calendarAlertsClass = Class.forName("android.provider.CalendarContract$CalendarAlerts");
            }
            catch (Throwable tr1)
            {
            }

            if (null != calendarAlertsClass)
            {
                try
                {
                    contentUri = (Uri) calendarAlertsClass.getField("CONTENT_URI").get(null);
                }
                catch (Throwable tr)
                {
                }
            }
        }

        if (null == contentUri)
        {
            if (null != CalendarProvider.getContentUri(resolver))
            {
                contentUri = Uri.withAppendedPath(CalendarProvider.getContentUri(resolver), "calendar_alerts");
            }
        }
    }

    public static Uri getContentUri(ContentResolver resolver)
    {
        initialize(resolver);

        return contentUri;
    }
}

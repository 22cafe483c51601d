/*
 * Queries calendar event instances in a time range, preferring the static
 * CalendarContract.Instances.query method and otherwise querying a content URI that carries the
 * range in its path. initialize runs once and resolves the method and a base URI. It takes
 * CONTENT_URI when present, and else CalendarProvider's URI with "instances/when" appended.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class CalendarInstances
{
    private static boolean initialized = false;

    private static Class<?>         instancesClass = null;
    private static Method           queryMethod = null;
    private static Uri              contentUri = null;

    private static void initialize(ContentResolver resolver)
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                instancesClass = Class.forName("android.provider.CalendarContract$Instances");
            }
            catch (Throwable tr1)
            {
            }

            if (null != instancesClass)
            {
                try
                {
                    queryMethod = instancesClass.getMethod("query",
                                                           new Class<?>[] {
                        ContentResolver.class,
                        new String[0].getClass(),
                        Long.TYPE,
                        Long.TYPE
                    });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    contentUri = (Uri) instancesClass.getField("CONTENT_URI").get(null);
                }
                catch (Throwable tr)
                {
                }
            }

            // Evaluated only on the first call; if CalendarProvider yields no URI then, contentUri
            // stays null and later queries return null unless the reflective method works.
            if (null == contentUri)
            {
                if (null != CalendarProvider.getContentUri(resolver))
                {
                    contentUri = Uri.withAppendedPath(CalendarProvider.getContentUri(resolver), "instances/when");
                }
            }
        }
    }

    public static Cursor query(ContentResolver resolver, String[] projection, long startMillis, long endMillis)
    {
        initialize(resolver);

        if (null != queryMethod)
        {
            try
            {
                // Static method, so the receiver is null; both long bounds are boxed for invoke.
                return (Cursor) queryMethod.invoke(null, new Object[] { resolver, projection, startMillis, endMillis }); 
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        // Null when no URI could be resolved.
        if (null != contentUri)
        {
            return resolver.query(Uri.withAppendedPath(contentUri, startMillis + "/" + endMillis), projection, null, null, null);
        }

        return null;
    }
}

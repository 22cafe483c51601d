/*
 * Finds the calendar provider's base content URI and the name of the column holding the account
 * name, then lists the distinct account names in the calendars table. initialize runs once. It
 * first tries the CalendarContract fields by reflection. If either value is missing, it probes
 * candidate authorities by querying their calendars path until one returns a cursor. Both public
 * methods call initialize first, and the other calendar helpers take their fallback URIs from
 * getContentUri.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.briroto.android.net.DiagLog;

import java.util.ArrayList;

public class CalendarProvider
{
    /**
     * Set on the first call, so a failed probe is not repeated and contentUri and accountName keep
     * whatever that call found.
     */
    private static boolean initialized = false;

    private static Class<?>         calendarClass = null;
    private static Uri              contentUri = null;
    /**
     * Holds a column name used in projections, not an account value.
     */
    private static String           accountName = null;

    private static void initialize(ContentResolver resolver)
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                calendarClass = Class.forName("android.provider.CalendarContract");
            }
            catch (Throwable tr1)
            {
            }

            if (null != calendarClass)
            {
                try
                {
                    contentUri = (Uri) calendarClass.getField("CONTENT_URI").get(null);
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    accountName = (String) calendarClass.getField("ACCOUNT_NAME").get(null);
                }
                catch (Throwable tr)
                {
                }
            }

            // Probing runs when either value is still missing, so a reflected URI with no column
            // name still needs one probe query to find the column.
            if ((null == contentUri) || (Helpers.isEmpty(accountName)))
            {
                int         sdkVer = Helpers.parseInt(Build.VERSION.SDK);
                // Build.VERSION.SDK is turned into an int by Helpers.parseInt; at 8 or above the
                // newer authority is probed first.
                boolean     newCalendar = (sdkVer >= 8);

                Uri uri1 = Uri.parse("content://calendar");
                Uri uri2 = Uri.parse("content://com.android.calendar");

                // With no reflected URI, SDK 10 gives the order com.android.calendar then
                // calendar, and SDK 4 reverses it; with a reflected URI only that URI is probed
                // and the second slot is null.
                Uri[] uris = {
                        (null != contentUri) ? contentUri : (newCalendar) ? uri2 : uri1,
                        (null != contentUri) ? null : (newCalendar) ? uri1 : uri2
                    };

                for (Uri uri : uris)
                {
                    if (null != uri)
                    {
                        try
                        {
                            // A null cursor or a thrown exception moves on to the next candidate;
                            // an exception is logged first.
                            Cursor cursor = resolver.query(Uri.withAppendedPath(uri, "calendars"),
                                                           null,
                                                           null,
                                                           null,
                                                           null);

                            if (null != cursor)
                            {
                                if (null == contentUri)
                                {
                                    contentUri = uri;
                                }

                                if (Helpers.isEmpty(accountName))
                                {
                                    int count = cursor.getColumnCount();
                                    String colName;

                                    // account_name wins and stops the scan, while _sync_account is
                                    // taken but the scan continues, so a later account_name column
                                    // still replaces it.
                                    for (int i = 0; i < count; i++)
                                    {
                                        colName = cursor.getColumnName(i);

                                        if (colName.equalsIgnoreCase("account_name"))
                                        {
                                            accountName = colName;
                                            break;
                                        }
                                        else if (colName.equalsIgnoreCase("_sync_account"))
                                        {
                                            accountName = colName;
                                        }
                                    }
                                }

                                cursor.close();

                                // The first candidate that returns a cursor ends the probe even if
                                // no account column was found, leaving accountName empty for good.
                                return;
                            }
                        }
                        catch (Throwable tr)
                        {
                            DiagLog.logThrowable(tr, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, when the URI or column name is unknown or the query
     * returns no cursor.
     */
    public static ArrayList<String> getCalendarNames(ContentResolver resolver)
    {
        ArrayList<String>    acctNames = new ArrayList<String>();

        initialize(resolver);

        if ((null != contentUri) && (!Helpers.isEmpty(accountName)))
        {
            Uri             uri = Uri.withAppendedPath(contentUri, "calendars");
            Cursor          cursor = resolver.query(uri, 
                                                    new String[] { accountName }, 
                                                    null, 
                                                    null, 
                                                    null);

            if (null != cursor)
            {
                boolean hasNext;
                boolean foundMatch;
                String  acctName;

                // Skips empty values and adds a name only if no earlier one equals it ignoring
                // case, so rows "Work", "WORK" and "" yield just ["Work"], keeping the first
                // spelling.
                for (hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
                {
                    acctName = cursor.getString(0);

                    if (!Helpers.isEmpty(acctName))
                    {
                        foundMatch = false;

                        for (String name : acctNames)
                        {
                            if (name.equalsIgnoreCase(acctName))
                            {
                                foundMatch = true;
                                break;
                            }
                        }

                        if (!foundMatch)
                        {
                            acctNames.add(acctName);
                        }
                    }
                }

                cursor.close();
            }
        }

        return acctNames;
    }

    public static Uri getContentUri(ContentResolver resolver)
    {
        initialize(resolver);

        return contentUri;
    }
}

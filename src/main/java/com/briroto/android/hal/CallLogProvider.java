/*
 * Reads recent entries from the Android call log and turns each into an Invite2 through
 * ObjectFactory, labelled with the cached contact name or, when that is empty, with the number
 * itself. The look-back window defaults to 30 days, and setInterval changes it for the next
 * getPlaces call.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.briroto.android.api.Invite2;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.core.GArray;

public class CallLogProvider implements PlaceSource
{
    private Context context;
    /**
     * Look-back span in milliseconds; getPlaces keeps only calls dated at or after the current
     * time minus this value.
     */
    private long window;

    private static final String[] CALL_LOG_COLUMNS = new String[] {
        Calls.NUMBER,
        Calls.CACHED_NAME
    };

    public CallLogProvider(Context context)
    {
        this.context = context;
        // 3600 * 24 * 30 is 2,592,000, which fits in an int; multiplying by 1000L makes the result
        // a long, 2,592,000,000 ms, which is 30 days.
        this.window = 3600 * 24 * 30 * 1000L;
    }

    public void setInterval(long ms)
    {
        this.window = ms;
    }

    @Override
    public GArray<Invite2> getPlaces()
    {
        // Stays null, and is returned as null, when the query gives no cursor.
        GVector<Invite2> places = null;

        final ContentResolver cr = this.context.getContentResolver();
        final long ms = System.currentTimeMillis() - window;

        final Cursor call_cursor = cr.query(Calls.CONTENT_URI, CALL_LOG_COLUMNS, Calls.DATE + ">=" + ms, null, null);

        if(null != call_cursor)
        {
            places = new GVector<Invite2>(call_cursor.getCount());

            boolean success = call_cursor.moveToFirst();
            while(success)
            {
                final String number = call_cursor.getString(call_cursor.getColumnIndex(Calls.NUMBER));
                String name = call_cursor.getString(call_cursor.getColumnIndex(Calls.CACHED_NAME));

                if (Helpers.isEmpty(name))
                {
                    name = number;
                }

                final Invite2 i = ObjectFactory.createApiObject(3, name, number);

                places.add(i);

                success = call_cursor.moveToNext();
            }

            call_cursor.close();
        }

        return places;
    }
}

package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.core.GDrawable;
import com.briroto.android.net.DiagLog;

import java.io.InputStream;

/**
 * The device owner's own contact card (the contacts "profile"): name and photo.
 */
class PlatformContactInfo implements ContactInfo
{
    private final Context context;
    private boolean loaded = false;
    private String name = null;
    private String photoUri = null;

    public PlatformContactInfo(Context context)
    {
        this.context = context;
    }

    private void load()
    {
        if (loaded) return;
        loaded = true;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] { ContactsContract.Profile.DISPLAY_NAME, ContactsContract.Profile.PHOTO_URI }, null, null, null);
            if ((null != cursor) && cursor.moveToFirst())
            {
                name = cursor.getString(0);
                photoUri = cursor.getString(1);
            }
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        finally
        {
            if (null != cursor) cursor.close();
        }
    }

    public boolean isAvailable()
    {
        load();
        return !Helpers.isEmpty(name);
    }

    public String getName()
    {
        load();
        return name;
    }

    public GDrawable getAvatar()
    {
        load();
        if (Helpers.isEmpty(photoUri)) return null;
        InputStream in = null;
        try
        {
            in = context.getContentResolver().openInputStream(Uri.parse(photoUri));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (null != bitmap) return HalFactory.createDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        finally
        {
            try { if (null != in) in.close(); } catch (Throwable ignore) { }
        }
        return null;
    }
}

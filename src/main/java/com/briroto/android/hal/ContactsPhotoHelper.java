/*
 * Opens a contact's photo stream through ContactsContract.Contacts by reflection and exposes that
 * class's CONTENT_URI. initMethods resolves the class, the URI and one of two
 * openContactPhotoInputStream overloads, preferring the one with a preferHighres flag.
 * openContactPhotoInputStream calls whichever overload was found, and returns null when neither is
 * available or the call fails.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.net.Uri;

import com.briroto.android.net.DiagLog;

import java.io.InputStream;
import java.lang.reflect.Method;

public class ContactsPhotoHelper
{
    /**
     * Flipped at the start of initMethods, so the reflective lookups happen on the first call
     * only.
     */
    private static boolean               initialized = false;

    private static Class<?>              contactsClass = null;
    private static Uri                   contentUri = null;
    private static Method                openContactPhotoLegacyMethod = null;
    private static Method                openContactPhotoMethod = null;

    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                contactsClass = Class.forName("android.provider.ContactsContract$Contacts");
            }
            catch (Throwable tr1)
            {
            }

            if (null != contactsClass)
            {
                try
                {
                    contentUri = (Uri) contactsClass.getField("CONTENT_URI").get(null);
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    // public static InputStream openContactPhotoInputStream(ContentResolver cr, Uri contactUri, boolean preferHighres)
                    openContactPhotoMethod = contactsClass.getMethod("openContactPhotoInputStream", new Class<?>[] { ContentResolver.class, Uri.class, Boolean.TYPE });
                }
                catch (Throwable tr)
                {
                }

                // The two-argument overload is looked up only when the three-argument one is
                // missing, so at most one of the two Method fields is non-null.
                if (null == openContactPhotoMethod)
                {
                    try
                    {
                        // public static InputStream openContactPhotoInputStream(ContentResolver cr, Uri contactUri)
                        openContactPhotoLegacyMethod = contactsClass.getMethod("openContactPhotoInputStream", new Class<?>[] { ContentResolver.class, Uri.class });
                    }
                    catch (Throwable tr)
                    {
                    }
                }
            }
        }
    }

    /**
     * Null when ContactsContract.Contacts or its CONTENT_URI field could not be resolved.
     */
    public static Uri getContentUri()
    {
        initMethods();

        return contentUri;
    }

    public static InputStream openContactPhotoInputStream(ContentResolver cr, Uri contactUri, boolean preferHighres)
    {
        initMethods();

        if (null != openContactPhotoMethod)
        {
            try
            {
                // Static method, so the receiver is null; preferHighres is boxed for the primitive
                // parameter.
                return (InputStream) openContactPhotoMethod.invoke(null, new Object[] { cr, contactUri, preferHighres });
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        // Non-null only when the three-argument overload was missing, so a failure of that
        // overload ends in null rather than here; on this path preferHighres is ignored.
        if (null != openContactPhotoLegacyMethod)
        {
            try
            {
                return (InputStream) openContactPhotoLegacyMethod.invoke(null, new Object[] { cr, contactUri });
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return null;
    }
}

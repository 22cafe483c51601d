/*
 * Builds a BitmapDrawable with the constructor that takes Resources and a Bitmap when the platform
 * has it, and otherwise with the Bitmap-only constructor. initConstructor finds and caches that
 * constructor once; create calls it first, then uses the cached constructor or falls back.
 */
package com.briroto.android.hal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Constructor;

public class BitmapDrawableFactory
{
    private static boolean           initialized = false;

    private static Constructor<?>    constructorField = null;

    public static void initConstructor()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                Constructor<?>[] fields = BitmapDrawable.class.getConstructors();
                Class<?>[]       params;

                // Scans the public constructors and keeps the first whose parameter types are
                // exactly Resources then Bitmap; if none matches, constructorField stays null.
                for (Constructor<?> field : fields)
                {
                    params = field.getParameterTypes();

                    // public BitmapDrawable(Resources res, Bitmap bitmap)
                    if ((null != params) &&
                        (2 == params.length) &&
                        (Resources.class.equals(params[0])) &&
                        (Bitmap.class.equals(params[1])))
                    {
                        constructorField = field;

                        break;
                    }
                }
            }
            catch (Throwable tr1)
            {
            }
        }
    }

    public static BitmapDrawable create(Resources res, Bitmap bitmap)
    {
        initConstructor();

        if (null != constructorField)
        {
            try
            {
                return (BitmapDrawable) constructorField.newInstance(new Object[] { res, bitmap });
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        // Reached when the two-argument constructor was not found or newInstance threw; the res
        // argument is not used on this path.
        return new BitmapDrawable(bitmap);
    }
}

package com.briroto.android.hal;

import android.os.Bundle;

import com.briroto.android.net.DiagLog;

/**
 * Logs the contents of a Bundle, one key per line, at debug level.
 */
public class BundleUtils
{
    public static void dump(Bundle bundle)
    {
        if (null == bundle) return;
        for (String key : bundle.keySet())
        {
            Object value;
            try
            {
                value = bundle.get(key);
            }
            catch (Throwable t)
            {
                value = t;
            }
            DiagLog.log(DiagLog.DEBUG, "[Bundle] " + key + " = " + value);
        }
    }
}

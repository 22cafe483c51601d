/*
 * Reads Configuration.screenLayout and sets the configuration's locale through reflection. Where a
 * member is not available it falls back to returning 0 or to writing the locale field directly.
 * initMethods resolves the field and the method once, and both public methods ignore a null
 * configuration.
 */
package com.briroto.android.hal;

import android.content.res.Configuration;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class ConfigurationHelper
{
    /**
     * Set before the lookups, so they are attempted only once.
     */
    private static boolean initialized = false;
    private static Field                 screenLayoutField = null;
    private static Method                setLocaleMethod = null;
    
    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;
            
            try
            {
                screenLayoutField = Configuration.class.getField("screenLayout");
            }
            catch (Throwable tr)
            {
            }
            
            try
            {
                // The lookup is made on Configuration, the class of the object it is
                // invoked on below.
                setLocaleMethod = Configuration.class.getMethod("setLocale", new Class<?>[] { Locale.class });
            }
            catch (Throwable tr)
            {
            }
        }
    }
    
    /**
     * Returns 0 for a null configuration, a missing field or a failed read; Field.get boxes the
     * int field as an Integer, which is unboxed here.
     */
    public static int getScreenLayout(Configuration configuration)
    {
        if (null != configuration)
        {
            initMethods();
            
            if (null != screenLayoutField)
            {
                try
                {
                    Integer result = (Integer) screenLayoutField.get(configuration);
                    
                    return result.intValue();
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
        
        return 0;
    }
    
    public static void setLocale(Configuration configuration, Locale locale)
    {
        if (null != configuration)
        {
            initMethods();
            
            if (null != setLocaleMethod)
            {
                try
                {
                    // If this call throws, the error is only logged; the direct field write below
                    // is used only when the method was not found.
                    setLocaleMethod.invoke(configuration, locale);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
            else
            {
                // Writes the public locale field directly when setLocale(Locale) does not exist.
                configuration.locale = locale;
            }
        }
    }                    
}

/*
 * Calls android.app.ActionBar methods through reflection, so callers can pass the action bar as a
 * plain Object and the code still loads and runs where that class or some of its methods are
 * absent. A one-time lookup in initMethods resolves the class and each Method into static fields.
 * Every public wrapper runs that lookup first, then invokes the cached Method if it was found. A
 * null action bar, a missing method or a call that throws leaves the action bar untouched, or
 * makes isShowing return false; only failures of the call itself are logged.
 */
package com.briroto.android.hal;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class ActionBarHelper
{
    /**
     * Set to true before any lookup runs, so the lookups are tried once per process even when
     * every one of them fails; a failed lookup is never retried.
     */
    private static boolean initialized = false;

    /**
     * Stays null when android.app.ActionBar cannot be loaded, in which case none of the Method
     * fields below are looked up and all of them stay null.
     */
    private static Class<?> actionBarClass = null;
    /**
     * Each Method field is null when its lookup failed, and the wrapper that uses it then does
     * nothing.
     */
    private static Method                isShowingMethod = null;
    private static Method                setDisplayHomeAsUpEnabledMethod = null;
    private static Method                setDisplayShowHomeEnabledMethod = null;
    private static Method                setDisplayShowCustomEnabledMethod = null;
    private static Method                setDisplayShowTitleEnabledMethod = null;
    private static Method                setCustomViewMethod = null;
    private static Method                setHomeButtonEnabledMethod = null;
    private static Method                setLogoMethod = null;

    /**
     * Resolves the class and then each method in its own try block, so one missing method leaves
     * the others usable; lookup failures are swallowed without logging.
     */
    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                actionBarClass = Class.forName("android.app.ActionBar");
            }
            catch (Throwable tr)
            {
            }

            if (null != actionBarClass)
            {
                try
                {
                    // A null parameter-type array asks getMethod for the no-argument overload.
                    isShowingMethod = actionBarClass.getMethod("isShowing", (Class<?>[]) null);
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    // Boolean.TYPE matches the primitive boolean parameter; the boxed Boolean
                    // class would not match, and the lookup would leave the field null.
                    setDisplayHomeAsUpEnabledMethod = actionBarClass.getMethod("setDisplayHomeAsUpEnabled", new Class<?>[] {
                            Boolean.TYPE
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setDisplayShowTitleEnabledMethod = actionBarClass.getMethod("setDisplayShowTitleEnabled", new Class<?>[] {
                            Boolean.TYPE
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setDisplayShowHomeEnabledMethod = actionBarClass.getMethod("setDisplayShowHomeEnabled", new Class<?>[] {
                            Boolean.TYPE
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setDisplayShowCustomEnabledMethod = actionBarClass.getMethod("setDisplayShowCustomEnabled", new Class<?>[] {
                            Boolean.TYPE
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setCustomViewMethod = actionBarClass.getMethod("setCustomView", new Class<?>[] {
                            View.class
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setHomeButtonEnabledMethod = actionBarClass.getMethod("setHomeButtonEnabled", new Class<?>[] {
                            Boolean.TYPE
                        });
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    setLogoMethod = actionBarClass.getMethod("setLogo", new Class<?>[] {
                            Drawable.class
                        });
                }
                catch (Throwable tr)
                {
                }
            }
        }
    }

    /**
     * Returns false for a null action bar, when isShowing could not be resolved, or when the call
     * throws, and only the last case is logged; otherwise the boxed Boolean from invoke is
     * unboxed.
     */
    public static boolean isShowing(Object actionBar)
    {
        if (null != actionBar)
        {
            // The lookup is deferred until the first call with a non-null action bar, so a null
            // argument never triggers it.
            initMethods();

            if (null != isShowingMethod)
            {
                try
                {
                    Boolean result = (Boolean) isShowingMethod.invoke(actionBar, (Object[]) null);

                    return result.booleanValue();
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }

        return false;
    }

    /**
     * Like every setter here, it silently does nothing for a null action bar or an unresolved
     * method, and it logs and returns normally if the reflective call throws.
     */
    public static void setDisplayHomeAsUpEnabled(Object actionBar, boolean boolValue)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setDisplayHomeAsUpEnabledMethod)
            {
                try
                {
                    // The boolean is autoboxed into the single argument that invoke passes to the
                    // primitive parameter.
                    setDisplayHomeAsUpEnabledMethod.invoke(actionBar, boolValue);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    public static void setDisplayShowTitleEnabled(Object actionBar, boolean boolValue)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setDisplayShowTitleEnabledMethod)
            {
                try
                {
                    setDisplayShowTitleEnabledMethod.invoke(actionBar, boolValue);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    public static void setDisplayShowHomeEnabled(Object actionBar, boolean boolValue)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setDisplayShowHomeEnabledMethod)
            {
                try
                {
                    setDisplayShowHomeEnabledMethod.invoke(actionBar, boolValue);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    public static void setDisplayShowCustomEnabled(Object actionBar, boolean boolValue)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setDisplayShowCustomEnabledMethod)
            {
                try
                {
                    setDisplayShowCustomEnabledMethod.invoke(actionBar, boolValue);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    /**
     * The view is passed through unchanged, so a null view is handed to setCustomView as the
     * argument rather than skipped here.
     */
    public static void setCustomView(Object actionBar, View view)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setCustomViewMethod)
            {
                try
                {
                    setCustomViewMethod.invoke(actionBar, new Object[] { view });
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    public static void setHomeButtonEnabled(Object actionBar, boolean boolValue)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setHomeButtonEnabledMethod)
            {
                try
                {
                    setHomeButtonEnabledMethod.invoke(actionBar, boolValue);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    /**
     * Same pattern as the other setters: the drawable, null or not, goes straight to
     * setLogo(Drawable) when that method was resolved.
     */
    public static void setLogo(Object actionBar, Drawable drawable)
    {
        if (null != actionBar)
        {
            initMethods();

            if (null != setLogoMethod)
            {
                try
                {
                    setLogoMethod.invoke(actionBar, drawable);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }
}

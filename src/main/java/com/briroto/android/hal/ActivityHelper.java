/*
 * Reaches several Activity methods through reflection, so they can be called where the platform
 * may lack them, and forwards the action bar setters to ActionBarHelper. initMethods caches the
 * Method objects once. Each wrapper checks for a null activity and an unresolved method before
 * invoking, and logs any exception from the call. The action bar methods chain getActionBar into
 * the matching ActionBarHelper call, so when no action bar can be obtained they do nothing and
 * isShowing reports false.
 */
package com.briroto.android.hal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class ActivityHelper
{
    /**
     * Flipped before the lookups, so a failed lookup is not retried on later calls.
     */
    private static boolean initialized = false;

    private static Method                overridePendingTransitionMethod = null;
    private static Method                getActionBarMethod = null;
    private static Method                invalidateOptionsMenuMethod = null;

    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                // Both int parameters are matched as primitives through Integer.TYPE.
                overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", new Class<?>[] { Integer.TYPE, Integer.TYPE });
            }
            catch (Throwable tr2)
            {
            }

            try
            {
                getActionBarMethod = Activity.class.getMethod("getActionBar", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            try
            {
                invalidateOptionsMenuMethod = Activity.class.getMethod("invalidateOptionsMenu", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }
        }
    }

    /**
     * The two animation ids are boxed into an Object array for invoke; nothing happens for a null
     * activity or when the method is unavailable.
     */
    public static void overridePendingTransition(Activity activity, int animEnter, int animExit)
    {
        if (null != activity)
        {
            initMethods();

            if (null != overridePendingTransitionMethod)
            {
                try
                {
                    overridePendingTransitionMethod.invoke(activity, new Object[] { animEnter, animExit });
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    /**
     * Returns the action bar as an untyped Object, or null when the activity is null, the method
     * is unavailable, or the call throws or itself returns null; the callers below pass the result
     * straight to ActionBarHelper, which ignores null.
     */
    public static Object getActionBar(Activity activity)
    {
        if (null != activity)
        {
            initMethods();

            if (null != getActionBarMethod)
            {
                try
                {
                    return getActionBarMethod.invoke(activity, (Object[]) null);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }

        return null;
    }

    public static void invalidateOptionsMenu(Activity activity)
    {
        if (null != activity)
        {
            initMethods();

            if (null != invalidateOptionsMenuMethod)
            {
                try
                {
                    invalidateOptionsMenuMethod.invoke(activity, (Object[]) null);
                }
                catch (Throwable tr)
                {
                    DiagLog.logThrowable(tr, false);
                }
            }
        }
    }

    /**
     * False whenever getActionBar yields null, because ActionBarHelper.isShowing returns false for
     * a null action bar.
     */
    public static boolean isShowing(Activity activity)
    {
        return ActionBarHelper.isShowing(getActionBar(activity));
    }

    /**
     * Each of these delegating setters fetches the action bar again on every call rather than
     * caching it, so the current action bar of the activity is always the one changed.
     */
    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean boolValue)
    {
        ActionBarHelper.setDisplayHomeAsUpEnabled(getActionBar(activity), boolValue);
    }

    public static void setDisplayShowTitleEnabled(Activity activity, boolean boolValue)
    {
        ActionBarHelper.setDisplayShowTitleEnabled(getActionBar(activity), boolValue);
    }

    public static void setDisplayShowHomeEnabled(Activity activity, boolean boolValue)
    {
        ActionBarHelper.setDisplayShowHomeEnabled(getActionBar(activity), boolValue);
    }

    public static void setHomeButtonEnabled(Activity activity, boolean boolValue)
    {
        ActionBarHelper.setHomeButtonEnabled(getActionBar(activity), boolValue);
    }

    public static void setDisplayShowCustomEnabled(Activity activity, boolean boolValue)
    {
        ActionBarHelper.setDisplayShowCustomEnabled(getActionBar(activity), boolValue);
    }

    public static void setCustomView(Activity activity, View view)
    {
        ActionBarHelper.setCustomView(getActionBar(activity), view);
    }

    public static void setLogo(Activity activity, Drawable drawable)
    {
        ActionBarHelper.setLogo(getActionBar(activity), drawable);
    }
}

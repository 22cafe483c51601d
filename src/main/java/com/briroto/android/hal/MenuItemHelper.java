/*
 * Calls MenuItem.setShowAsAction and getActionView through reflection and supplies the
 * show-as-action flag values, reading them from MenuItem constants when available. initMethods
 * resolves both methods and the constants once. Every public method runs it first, so the flag
 * getters return the platform values from the first call on.
 */
package com.briroto.android.hal;

import android.view.MenuItem;
import android.view.View;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

public class MenuItemHelper
{
    private static boolean initialized = false;

    private static Method                setShowAsActionMethod = null;
    private static Method                getActionViewMethod = null;

    /**
     * Initial values, returned unchanged when setShowAsAction is missing or the matching constant
     * cannot be read.
     */
    private static int               showAsActionIfRoom = 1;
    private static int               showAsActionWithText = 4;

    private static void initMethods()
    {
        if (!initialized)
        {
            initialized = true;

            try
            {
                setShowAsActionMethod = MenuItem.class.getMethod("setShowAsAction", new Class<?>[] { Integer.TYPE });
            }
            catch (Throwable tr)
            {
            }

            try
            {
                getActionViewMethod = MenuItem.class.getMethod("getActionView", (Class<?>[]) null);
            }
            catch (Throwable tr)
            {
            }

            // The constants are read only when setShowAsAction exists; otherwise the initial
            // values stand.
            if (null != setShowAsActionMethod)
            {
                try
                {
                    showAsActionIfRoom = MenuItem.class.getField("SHOW_AS_ACTION_IF_ROOM").getInt(null);
                }
                catch (Throwable tr)
                {
                }

                try
                {
                    showAsActionWithText = MenuItem.class.getField("SHOW_AS_ACTION_WITH_TEXT").getInt(null);
                }
                catch (Throwable tr)
                {
                }
            }
        }
    }

    public static int getShowAsActionIfRoom()
    {
        initMethods();

        return showAsActionIfRoom;
    }

    public static int getShowAsActionWithText()
    {
        initMethods();

        return showAsActionWithText;
    }

    /**
     * Does nothing when setShowAsAction is unavailable; the flag is boxed to match the int
     * parameter, and a failing call is logged.
     */
    public static void setShowAsAction(MenuItem menuItem, int show)
    {
        initMethods();

        if (null != setShowAsActionMethod)
        {
            try
            {
                setShowAsActionMethod.invoke(menuItem, show);
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }
    }

    /**
     * Returns null when getActionView is unavailable or the call throws, as well as when the item
     * itself reports no action view.
     */
    public static View getActionView(MenuItem menuItem)
    {
        initMethods();

        if (null != getActionViewMethod)
        {
            try
            {
                return (View) getActionViewMethod.invoke(menuItem, (Object[]) null);
            }
            catch (Throwable tr)
            {
                DiagLog.logThrowable(tr, false);
            }
        }

        return null;
    }
}

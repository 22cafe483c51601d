/*
 * Exposes UiModeManager's car-mode and night-mode calls through reflection. Every method runs
 * initReflection with the caller's context, which fetches the UI mode service once and caches it
 * statically along with five looked-up methods. Each public method then needs both the service and
 * its own method, and otherwise does nothing or returns a default. Call failures are logged and
 * swallowed.
 */
package com.briroto.android.hal;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for working with UiModeManager in a way
 * that gracefully handles OSes in which they are not available.
 */
public class UiModeHelper
{
    /**
     * Set before any lookup, so the first call's context alone decides the outcome for the rest of
     * the process.
     */
    private static boolean initialized = false;
    private static Class<?> uiModeManagerClass = null;
    /**
     * Obtained from the first context passed in; later contexts are ignored.
     */
    private static Object uiModeService = null;
    private static Method getCurrentModeTypeMethod = null;
    private static Method disableCarModeMethod = null;
    private static Method enableCarModeMethod = null;
    private static Method getNightModeMethod = null;
    private static Method setNightModeMethod = null;

    public static void initReflection(Context context)
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // UI Mode Manager may not be available on older platforms.
            try
            {
                uiModeManagerClass = Class.forName("android.app.UiModeManager");
                // Runs only if the class loads. A null context here throws, the error is silently
                // ignored, and the helper stays inert from then on.
                uiModeService = context.getSystemService(Context.UI_MODE_SERVICE);
            } catch (Throwable ignored) { }

            // A null service, which getSystemService returns when the platform has none, skips all
            // method lookups.
            if ((null != uiModeService) &&
                (null != uiModeManagerClass))
            {
                // The lookups share one try, so a missing method leaves it and every later one
                // null. For example, a missing enableCarMode also disables getNightMode and
                // setNightMode.
                try
                {
                    getCurrentModeTypeMethod = uiModeManagerClass.getMethod(
                                "getCurrentModeType",
                                (Class[]) null);

                    disableCarModeMethod = uiModeManagerClass.getMethod(
                                "disableCarMode",
                                int.class);

                    enableCarModeMethod = uiModeManagerClass.getMethod(
                                "enableCarMode",
                                int.class);

                    getNightModeMethod = uiModeManagerClass.getMethod(
                                "getNightMode",
                                (Class[])null);

                    setNightModeMethod = uiModeManagerClass.getMethod(
                                "setNightMode",
                                int.class);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }
    }

    public static int getCurrentModeType(Context context)
    {
        // Get current mode type if we have service and method
        initReflection(context);
        if ((null != uiModeService) && (null != getCurrentModeTypeMethod))
        {
            try
            {
                // Unboxes the Integer mode type; UI_MODE_TYPE_UNDEFINED is returned when the
                // service or method is missing or the call throws.
                return (Integer) getCurrentModeTypeMethod.invoke(uiModeService);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        return Configuration.UI_MODE_TYPE_UNDEFINED;
    }

    public static void disableCarMode(Context context, int flags)
    {
        // Disable car mode if we have service and method
        initReflection(context);
        if ((null != uiModeService) && (null != disableCarModeMethod))
        {
            try
            {
                // Flags are passed through unchanged; errors are logged and the caller is not
                // told.
                disableCarModeMethod.invoke(uiModeService, flags);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    public static void enableCarMode(Context context, int flags)
    {
        // Enable car mode if we have service and method
        initReflection(context);
        if ((null != uiModeService) && (null != enableCarModeMethod))
        {
            try
            {
                enableCarModeMethod.invoke(uiModeService, flags);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    public static int getNightMode(Context context)
    {
        // Get night mode if we have service and method
        initReflection(context);
        if ((null != uiModeService) && (null != getNightModeMethod))
        {
            try
            {
                return (Integer) getNightModeMethod.invoke(uiModeService);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }

        // MODE_NIGHT_NO is the fallback, so an unsupported platform reads as night mode off.
        return UiModeManager.MODE_NIGHT_NO;
    }

    public static void setNightMode(Context context, int mode)
    {
        // Set night mode if we have service and method
        initReflection(context);
        if ((null != uiModeService) && (null != setNightModeMethod))
        {
            try
            {
                // The mode value is passed through unchanged, and any failure is only logged.
                setNightModeMethod.invoke(uiModeService, mode);
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }
}

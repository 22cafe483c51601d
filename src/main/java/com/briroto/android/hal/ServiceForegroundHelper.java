package com.briroto.android.hal;

import android.app.Notification;
import android.app.Service;

import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;

/**
 * Helper class for working with Service, specifically 'startForeground' and
 * 'setForeground', in a way that gracefully handles OSes in which they are not
 * available.
 */
public class ServiceForegroundHelper
{
    /**
     * When both newer methods exist, setForegroundMethod stays null.
     */
    private static boolean initialized = false;
    private static Method setForegroundMethod = null;
    private static Method startForegroundMethod = null;
    private static Method stopForegroundMethod = null;

    private static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection of newer API's
            // startForeground/stopForeground, which are used when present.
            try
            {
                startForegroundMethod = Service.class.getMethod("startForeground", int.class, Notification.class);
                // Both are looked up together; if either is missing, the newer pair is not used.
                stopForegroundMethod = Service.class.getMethod("stopForeground", boolean.class);
            }
            catch (Throwable ignored) { }

            // Older systems used setForeground
            if ((null == startForegroundMethod) || (null == stopForegroundMethod))
            {
                // Try setForeground as a fallback
                try
                {
                    setForegroundMethod = Service.class.getMethod("setForeground", boolean.class);
                }
                catch (Throwable t)
                {
                    DiagLog.logThrowable(t, false);
                }
            }
        }
    }

    /**
     * Uses startForeground only when both newer methods exist, otherwise setForeground(true); id
     * and notification are ignored on the older path. Does nothing for a null service.
     */
    public static void startForeground(Service service, int id, Notification notification)
    {
        // Set the object's foreground if we have a service and appropriate method
        if (null != service)
        {
            initReflection();
            try
            {
                if ((null != startForegroundMethod) &&
                    (null != stopForegroundMethod))
                {
                    // Use newer API
                    DiagLog.log(1, "Calling newer Service.startForeground()");
                    startForegroundMethod.invoke(service, id, notification);
                }
                else if (null != setForegroundMethod)
                {
                    // Fall back on older API
                    DiagLog.log(1, "Calling older Service.setForeground(true)");
                    setForegroundMethod.invoke(service, true);
                }
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    /**
     * Follows the same choice as startForeground so start and stop always use the same API;
     * removeNotification is ignored on the older path.
     */
    public static void stopForeground(Service service, boolean removeNotification)
    {
        // Set the object's foreground if we have a service and appropriate method
        if (null != service)
        {
            initReflection();
            try
            {
                if ((null != startForegroundMethod) &&
                    (null != stopForegroundMethod))
                {
                    // Use newer API
                    DiagLog.log(1, "Calling newer Service.stopForeground()");
                    stopForegroundMethod.invoke(service, removeNotification);
                }
                else if (null != setForegroundMethod)
                {
                    // Fall back on older API
                    DiagLog.log(1, "Calling older Service.setForeground(false)");
                    setForegroundMethod.invoke(service, false);
                }
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }
}

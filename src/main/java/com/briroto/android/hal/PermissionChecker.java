package com.briroto.android.hal;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;

import com.briroto.android.api.Session;
import com.briroto.android.net.AppContext;

import java.util.List;
import java.util.Vector;

/**
 * Android platform context: holds the application context (also for static callers), the error
 * code translator and the sessions attached to the platform, which get its memory warnings.
 */
class PermissionChecker implements PlatformContext, ComponentCallbacks2
{
    private static Context appContext = null;

    private Context context;
    private ErrorCodes errorCodes;
    private final Vector<Session> sessions = new Vector<Session>();

    public PermissionChecker(Context context)
    {
        setContext(context);
        errorCodes = new NotificationIconProvider();
    }

    public static boolean hasPermission(Context context, String permission)
    {
        try
        {
            return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    /**
     * Whether the given receiver class of this app is registered for the action.
     */
    public static boolean hasReceiver(Context context, String action, String className)
    {
        try
        {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (null == receivers) return false;
            for (ResolveInfo info : receivers)
            {
                if ((null != info.activityInfo) && className.equals(info.activityInfo.name)) return true;
            }
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    /**
     * The application context of the platform, or the application context of the given Context.
     */
    public static Context getContext(Object owner)
    {
        if (owner instanceof Context)
        {
            Context app = ((Context) owner).getApplicationContext();
            return (null != app) ? app : (Context) owner;
        }
        return appContext;
    }

    public void setContext(Context context)
    {
        Context app = (null == context) ? null : context.getApplicationContext();
        this.context = (null != app) ? app : context;
        if (null != this.context) appContext = this.context;
    }

    public Context getContext()
    {
        return context;
    }

    public void setPlatformDetector(ErrorCodes platformDetector)
    {
        errorCodes = platformDetector;
    }

    public ErrorCodes getErrorCodes()
    {
        return errorCodes;
    }

    public void attach(Session session)
    {
        if ((null == session) || sessions.contains(session)) return;
        sessions.addElement(session);
        if ((1 == sessions.size()) && (null != context)) context.registerComponentCallbacks(this);
    }

    public void removeSettingsListener(Session session)
    {
        if (sessions.removeElement(session) && sessions.isEmpty() && (null != context))
        {
            context.unregisterComponentCallbacks(this);
        }
    }

    public void onTrimMemory(int level)
    {
        if (level >= TRIM_MEMORY_RUNNING_LOW) onLowMemory();
    }

    public void onLowMemory()
    {
        Object[] list = sessions.toArray();
        for (Object session : list)
        {
            if (session instanceof AppContext) ((AppContext) session).onLowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }
}

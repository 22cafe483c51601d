package com.briroto.android.hal;

import android.app.ActivityManager;

/**
 * State of the running app. App states: 0 unknown, 1 background, 2 foreground (visible).
 */
public class SystemInfo
{
    public static final int APP_STATE_UNKNOWN = 0;
    public static final int APP_STATE_BACKGROUND = 1;
    public static final int APP_STATE_FOREGROUND = 2;

    public static long getTime()
    {
        return Clock.getTime();
    }

    public static int getAppState()
    {
        try
        {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            return (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                ? APP_STATE_FOREGROUND : APP_STATE_BACKGROUND;
        }
        catch (Throwable t)
        {
            return APP_STATE_UNKNOWN;
        }
    }
}

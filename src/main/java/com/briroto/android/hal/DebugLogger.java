package com.briroto.android.hal;

import android.util.Log;

/**
 * Trace of the remote debugger traffic in the system log (kept out of DiagLog, whose lines are
 * themselves sent to the debugger). Forced lines go out at info level, others at debug.
 */
public class DebugLogger
{
    private static final String TAG = "BrirotoDebugger";

    public static void log(boolean force, String text)
    {
        if (null == text) return;
        Log.println(force ? Log.INFO : Log.DEBUG, TAG, text);
    }
}

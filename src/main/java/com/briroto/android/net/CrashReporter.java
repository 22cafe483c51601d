package com.briroto.android.net;

import com.briroto.android.hal.Blockable;
import com.briroto.android.hal.CrashHandler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * Single crash hook, created only when diagnostics logging is on. It holds at most one listener.
 */
class CrashReporter extends CrashHandler
{
    public CrashReporter() {}

    public static void init()
    {
        if ((null == m_instance) && (false != DiagLog.isEnabled()))
        {
            m_instance = new CrashReporter();
        }
    }

    public static void register(ContactSink listener)
    {
        if (null == m_instance)
        {
            return;
        }

        m_lock.block();
        try
        {
            // The first registered listener wins. Later ones are ignored until it unregisters.
            if (null == m_instance.m_listener)
            {
                m_instance.m_listener = listener;
            }
        }

        catch (Exception e)
        {
            DiagLog.logThrowable(e, false);
        }
        // The lock is released after the catch, so only Exceptions are covered.
        m_lock.unblock();
    }

    public static void unregister(ContactSink listener)
    {
        if (null == m_instance)
        {
            return;
        }

        m_lock.block();
        try
        {
            if (m_instance.m_listener == listener)
            {
                m_instance.m_listener = null;
            }
        }

        catch (Exception e)
        {
            DiagLog.logThrowable(e, false);
        }
        m_lock.unblock();
    }

    @Override
    public void onCrashReport(String trace)
    {
        // Guards against re-entry if reporting itself crashes.
        if (m_reporting)
        {
            return;
        }
        m_reporting = true;

        try
        {
            // Always log crashes
            DiagLog.logBanner(trace, false);
            DiagLog.writeFile(trace, Helpers.literal("err"), true);

            // Notify the listener
            if (null != m_listener)
            {
                m_listener.logMessage(Helpers.literal("crash"));
            }
        }

        catch (Exception e)
        {
            DiagLog.logThrowable(e, true);
        }
        m_reporting = false;
    }

    private ContactSink m_listener;
    private boolean m_reporting = false;

    private static CrashReporter m_instance;
    private static Blockable m_lock = HalFactory.createLock();

}

package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

/**
 * Helper class to hold the required NfcEvent class.
 * Will be missing if we don't support this OS version.
 */
public class NfcEventHelper
{
    private static boolean initialized = false;
    /**
     * Null when the platform has no NfcEvent. Package-visible because NfcAdapterHelper checks it
     * to decide whether NFC push is possible at all.
     */
    static Class<?> nfcEventClass = null;

    public static void initReflection()
    {
        if (!initialized)
        {
            // Set default values
            initialized = true;

            // Attempt to initialize reflection
            try
            {
                // Classes
                nfcEventClass = Class.forName("android.nfc.NfcEvent");
            }
            catch (Throwable ignored)
            {
                // handle failure to locate, e.g. ClassNotFoundException
                DiagLog.log(5, "Failure locating NfcEvent via reflection");
            }
        }
    }
}

package com.briroto.android.command;

import com.briroto.android.hal.Helpers;

/**
 * Constants defined by the transport protocol
 */
public class ProtocolConstants {

    /**
     * Returns the current supported protocol version
     */
    public static String getVersion() {
        // Must stay in a form Helpers.parseVersion accepts and that
        // HandlerRegistry.registerVersion knows, or no versioned commands are registered.
        return Helpers.plain("1.3");
    }

    /**
     * Returns the version number of protocol
     */
    public static double getVersionNumber() {
        // The registry compares versions with ==, so this parse must yield exactly 1.0, 1.1, 1.2
        // or 1.3.
        return Helpers.parseVersion(getVersion());
    }

    /**
     * Returns the latest protocol version
     */
    public static String getLatestVersion() {
        // Currently the same as getVersion; the two may differ when a newer protocol is published
        // but not yet supported.
        return Helpers.plain("1.3");
    }

    /**
     * Returns the version number of the latest protocol
     */
    public static double getLatestVersionNumber() {
        return Helpers.parseVersion(getLatestVersion());
    }

    /**
     * Returns the invalid arguments message
     */
    public static String getInvalidArgumentsMessage() {
        return Helpers.plain("invalid_arguments");
    }

    /**
     * Returns the invalid version message
     */
    public static String getInvalidVersionMessage() {
        return Helpers.plain("invalid_version");
    }

    /**
     * Returns the version not supported message
     */
    public static String getVersionNotSupportedMessage() {
        return Helpers.plain("version_not_supported");
    }

    /**
     * Returns the invite code format
     */
    public static String getInviteCodeFormat() {
        return Helpers.plain("XXXX-XXXX-XXXX");
    }

    /**
     * Returns the short invite code format
     */
    public static String getShortCodeFormat() {
        return Helpers.plain("XXX-XXX");
    }

    /**
     * The low and high masks hold the same value.
     */
    public static final int FLAGS_MASK_LOW      = 0x000F0001;
    public static final int FLAGS_MASK_HIGH     = 0x000F0001;
    /**
     * Initial and maximum sizes passed to ObjectFactory.createRange for the consumer cache; the
     * initial size should not exceed the maximum.
     */
    public static final int CACHE_INITIAL_SIZE  = 24;
    public static final int CACHE_MAX_SIZE      = 32;

    ///////////////////////////////////////////////////////////////////////
    // Common time intervals
    ///////////////////////////////////////////////////////////////////////
    public static final int MILLIS_PER_DAY      = 24 * 60 * 60 * 1000;
    /**
     * Fits in an int; multi-day spans built this way stay well below Integer.MAX_VALUE, e.g. 2
     * days is 172,800,000 ms.
     */
    public static final int MILLIS_PER_HOUR     = 60 * 60 * 1000;
    public static final int MILLIS_PER_MINUTE   = 60 * 1000;
    /**
     * 24 * 60 minutes is one day, so the default and maximum durations are both 86,400,000 ms.
     */
    public static final int DEFAULT_DURATION    = 24 * 60 * MILLIS_PER_MINUTE;
    public static final int MAX_DURATION        = 24 * 60 * MILLIS_PER_MINUTE;
    /**
     * Two days, 172,800,000 ms.
     */
    public static final int EXTENDED_DURATION   = 2 * 24 * 60 * MILLIS_PER_MINUTE;

    /**
     * Five minutes, 300,000 ms; the 30-minute intervals are 1,800,000 ms each.
     */
    public static final int SHORT_INTERVAL      = 5 * MILLIS_PER_MINUTE;
    public static final int POLL_INTERVAL       = 30 * MILLIS_PER_MINUTE;
    public static final int SYNC_INTERVAL       = 30 * MILLIS_PER_MINUTE;
    public static final int REFRESH_INTERVAL    = 30 * MILLIS_PER_MINUTE;
    public static final int TIMEOUT_A           = 30 * MILLIS_PER_MINUTE;
    public static final int TIMEOUT_B           = 30 * MILLIS_PER_MINUTE;
    public static final int TIMEOUT_C           = 30 * MILLIS_PER_MINUTE;

    public static final int PRIORITY_LOW        = 1;
    public static final int PRIORITY_MEDIUM     = 2;
    public static final int PRIORITY_HIGH       = 3;
}

/*
 * Holds the fixed values shared across the networking code: a three-part API version plus three
 * extra zero parts for the long form, millisecond durations in both long and int forms, plain
 * integer constants, the build name, and URL pieces. ReportBuilder joins API_MAJOR, API_MINOR and
 * API_PATCH into the version strings it sends and logs, and reads buildName for the build field.
 * The URL helpers return their literals through Helpers.textOf instead of exposing bare constants.
 */
package com.briroto.android.net;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

public class AppConstants
{
    /** General */
    public static final int API_VERSION_PART_4 = 0;
    public static final int API_VERSION_PART_5 = 0;
    public static final int API_VERSION_PART_6 = 0;

    /**
     * With these values ReportBuilder writes the short version as 2.16.81, and the full version as
     * 2.16.81.0.0.0 once the three extra parts are appended.
     */
    public static final int API_PATCH = 81;
    public static final int API_MINOR = 16;
    public static final int API_MAJOR = 2;

    public static final boolean FLAG_DISABLED = false;
    public static final boolean FLAG_ENABLED  = true;

    /**
     * Durations in milliseconds. For example, 30000L is 30 × 1000 and 14400000L is 4 × 60 × 60 ×
     * 1000. Several values appear twice under different names, so changing one does not change its
     * twin.
     */
    public static final long HALF_MINUTE_MS = 30000L;
    public static final long ONE_MINUTE_MS = 60000L;
    public static final long TEN_MINUTES_MS = 600000L;
    public static final long TEN_MINUTES_MS_LONG = 600000L;
    public static final long FOUR_HOURS_MS_LONG = 14400000L;
    public static final long TWO_DAYS_MS = 172800000L;
    public static final long THIRTY_DAYS_MS = 2592000000L;
    public static final long WEEK_MS = 604800000L;
    public static final long SIXTEEN_HOURS_MS = 57600000L;
    public static final long ONE_HOUR_MS = 3600000L;
    public static final long FIVE_SECONDS_MS_LONG = 5000L;
    public static final long THIRTY_SECONDS_MS_LONG = 30000L;

    public static final long RETRY_COUNT_LONG = 3L;
    public static final long TWO_FIFTY_MS = 250L;

    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int TEN = 10;
    public static final int TWELVE = 12;
    public static final int SIXTEEN = 16;
    public static final int SIXTEEN_B = 16;
    public static final int SIXTEEN_C = 16;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SEVEN = 7;
    public static final int SEVEN_B = 7;
    public static final int SIXTY_FOUR = 64;
    public static final int EIGHTY = 80;
    public static final int EIGHTY_B = 80;
    public static final int ONE_TWENTY = 120;
    public static final int ONE_TWENTY_EIGHT = 128;
    public static final int ONE_HUNDRED = 100;
    public static final int TWO_FIFTY_SIX = 256;
    public static final int THREE_TWENTY = 320;
    public static final int TWO_FORTY = 240;
    public static final int SIX_TEN = 610;
    /**
     * 1024 × 1024 bytes.
     */
    public static final int ONE_MEBIBYTE = 1048576;  // 1MiB
    public static final int TEN_THOUSAND = 10000;
    public static final int ONE_FIFTY = 150;

    /**
     * Int copies of durations for calls that take int milliseconds. The largest, 14400000, is well
     * below Integer.MAX_VALUE.
     */
    public static final int THIRTY_SECONDS_MS = 30000;
    public static final int TWO_SECONDS_MS = 2000;
    public static final int TWENTY_EIGHT_SECONDS_MS = 28000;
    public static final int TWENTY_EIGHT_SECONDS_MS_B = 28000;
    public static final int SIXTY_SECONDS_MS = 60000;
    public static final int ONE_TWENTY_SECONDS_MS = 120000;
    public static final int FIVE_SECONDS_MS = 5000;

    public static final int SIXTY_SECONDS_MS_B = 60000;
    public static final int SIXTY_SECONDS_MS_C = 60000;
    public static final int ONE_TWENTY_SECONDS_MS_B = 120000;
    public static final int ONE_TWENTY_SECONDS_MS_C = 120000;
    public static final int FOUR_HOURS_MS = 14400000;
    public static final long TWO_DAYS_MS_B = 172800000L;
    public static final long THIRTY_DAYS_MS_B = 2592000000L;
    public static final long TWO_SECONDS_MS_LONG = 2000L;
    public static final long WEEK_MS_B = 604800000L;

    // http
    public static String getHttpScheme()
    {
        // Scheme prefixes include the trailing slashes, so a host can be appended directly.
        return Helpers.textOf("http://");
    }
    public static String getHttpsScheme()
    {
        return Helpers.textOf("https://");
    }

    public static String getApiPathV2()
    {
        // The leading and trailing slashes let this sit between a host and a resource name without
        // adding separators.
        return Helpers.textOf("/v2/");
    }

    public static String getSnapshotHost()
    {
        return Helpers.textOf("snapshot.mapshare.example");
    }

    public static String getPingPath()
    {
        return Helpers.textOf("ping");
    }

    /** Build name reported to the server. */
    public static String buildName = "api";
    /**
     * True for any platform string other than exactly "android"; the comparison is case-sensitive.
     */
    public static boolean isNonAndroidOs()
    {
        return (!(DeviceInfo.getPlatform().equals("android")));
    }

    /**
     * Unlike the scheme and host helpers, this returns a complete base URL that already ends in a
     * slash.
     */
    public static String getUploadUrl()
    {
        return Helpers.textOf("https://upload.mapshare.example/");
    }
}

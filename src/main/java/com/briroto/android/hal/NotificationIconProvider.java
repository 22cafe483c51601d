package com.briroto.android.hal;

import com.briroto.android.api.R;

/**
 * Default implementation of the notification icon provider.
 * Allows each notification type to have its own icon.
 */
class NotificationIconProvider
    implements ErrorCodes
{
    /**
     * The order sets each id's icon: ids 0 to 9 map to the numbered icons, and 10 to 13 to
     * arrived, low battery, received and warning.
     */
    private static final int[] notificationIcons = {
        R.drawable.notification_00,
        R.drawable.notification_01,
        R.drawable.notification_02,
        R.drawable.notification_03,
        R.drawable.notification_04,
        R.drawable.notification_05,
        R.drawable.notification_06,
        R.drawable.notification_07,
        R.drawable.notification_08,
        R.drawable.notification_09,
        R.drawable.notification_arrived,
        R.drawable.notification_low_battery,
        R.drawable.notification_received,
        R.drawable.notification_warning
    };

    /**
     * No bounds check; an id outside 0 to 13 throws ArrayIndexOutOfBoundsException.
     */
    public int toPlatformCode(int notificationId)
    {
        // Direct mapping
        return notificationIcons[notificationId];
    }

    /**
     * Always -1, since icon ids are not mapped back to notification ids.
     */
    public int fromPlatformCode(int iconId)
    {
        // Can't create notification ids from this
        return -1;
    }
}

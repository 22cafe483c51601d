package com.briroto.android.ui;

public class NotificationFlags
{
    /**
     * Same number as the 131074 event type that BrirotoNotifier handles as user notifications.
     */
    public static final int EVENT_TICKET_UPDATE = 131074;

    public static final int FLAG_BIT_0 = (1<<0);
    public static final int FLAG_BIT_1 = (1<<1);
    public static final int FLAG_BIT_2 = (1<<2);
    public static final int FLAG_BIT_3 = (1<<3);
    public static final int FLAG_BIT_4 = (1<<4);
    public static final int FLAG_BIT_5 = (1<<5);
    public static final int FLAG_BIT_6 = (1<<6);
    public static final int FLAG_BIT_7 = (1<<7);


}

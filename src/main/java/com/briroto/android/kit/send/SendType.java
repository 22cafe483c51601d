package com.briroto.android.kit.send;

/**
 * Identifies dialog mode.
 */
public enum SendType
{
    /** Invite received */
    Incoming,

    /** create new invite */
    New,

    /** create new invite from preset favorite */
    NewFavorite,

    /** modify existing invite */
    Modify,

    /** show favorite details and allow sending */
    Favorite
}

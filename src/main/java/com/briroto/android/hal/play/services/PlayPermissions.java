package com.briroto.android.hal.play.services;

/**
 * Permissions that Play Services features need.
 */
public class PlayPermissions
{
    public static final String ACTIVITY_PERMISSION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
}

package com.briroto.android.hal.play.activity;

/**
 * A detected activity: Play Services type (0 in vehicle, 1 on bicycle, 2 on foot, 3 still,
 * 4 unknown, 5 tilting) and confidence 0-100.
 */
public class DetectedActivity
{
    private final com.google.android.gms.location.DetectedActivity activity;

    DetectedActivity(com.google.android.gms.location.DetectedActivity activity)
    {
        this.activity = activity;
    }

    public int getType()
    {
        return activity.getType();
    }

    public int getConfidence()
    {
        return activity.getConfidence();
    }
}

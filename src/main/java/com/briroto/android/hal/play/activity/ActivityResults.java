package com.briroto.android.hal.play.activity;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Activity recognition result carried by an update broadcast.
 */
public class ActivityResults
{
    private final ActivityRecognitionResult result;

    private ActivityResults(ActivityRecognitionResult result)
    {
        this.result = result;
    }

    public static boolean hasResult(Intent intent)
    {
        return ActivityRecognitionResult.hasResult(intent);
    }

    public static ActivityResults extractResult(Intent intent)
    {
        return new ActivityResults(ActivityRecognitionResult.extractResult(intent));
    }

    /**
     * The most probable activity, or null when the intent held no result.
     */
    public DetectedActivity getTopActivity()
    {
        final com.google.android.gms.location.DetectedActivity activity = (null == result) ? null : result.getMostProbableActivity();
        return (null == activity) ? null : new DetectedActivity(activity);
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionResult (not
// served as a jar here): reads the most probable activity from an activity update intent.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult
{
    public static final String EXTRA_ACTIVITY_TYPE = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPE";
    public static final String EXTRA_ACTIVITY_CONFIDENCE = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCE";

    private final DetectedActivity mostProbable;

    public ActivityRecognitionResult(DetectedActivity mostProbable)
    {
        this.mostProbable = mostProbable;
    }

    public static boolean hasResult(Intent intent)
    {
        return (null != intent) && intent.hasExtra(EXTRA_ACTIVITY_TYPE);
    }

    public static ActivityRecognitionResult extractResult(Intent intent)
    {
        if (!hasResult(intent)) return null;
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_ACTIVITY_TYPE, DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA_ACTIVITY_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity()
    {
        return mostProbable;
    }
}

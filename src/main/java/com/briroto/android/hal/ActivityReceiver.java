/*
 * Receives activity-recognition result intents that ActivityUpdateManager requested and passes the
 * most likely detected activity to every registered listener. It converts the platform type
 * through the manager's toActivityType and reads the manager's listeners table directly, so the
 * manager must keep that table alive while this receiver is registered.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.hal.play.activity.ActivityResults;
import com.briroto.android.hal.play.activity.DetectedActivity;

import java.util.Iterator;
import java.util.Map;

/**
 * Broadcast receiver for activity recognition updates.
 */
class
ActivityReceiver
    extends BroadcastReceiver
{
    /**
     * Creates the receiver for the given manager.
     *
     */
    /*package*/
    ActivityReceiver(
        ActivityUpdateManager owner
    )
    {
        this.owner = owner;
    }

    /**
     * Called when the receiver method is invoked.
     *
     */
    public void
    onReceive(
        Context context,
        Intent intent
        )
    {
        try
        {
            // Nothing to process?
            if (!ActivityResults.hasResult(intent))
            {
                return;
            }

            // No activity?
            DetectedActivity activity = ActivityResults.extractResult(intent).getTopActivity();
            if (null == activity)
            {
                return;
            }

            // Get the info of interest and notify listeners
            int     type = owner.toActivityType(activity.getType());
            int confidence = activity.getConfidence();
            // Every listener gets the same mapped type and raw confidence through onSizeChanged.
            // An exception from one listener ends the loop for the rest, because the outer catch
            // swallows it.
            for (Iterator<Map.Entry<SizeListener, ListenerState>> iterator = owner.listeners.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry<SizeListener, ListenerState> entry = iterator.next();
                entry.getKey().onSizeChanged(type, confidence);
            }
        }
        catch (Throwable ignore)
        {
        }
    }

    /*package*/ final ActivityUpdateManager owner;
}

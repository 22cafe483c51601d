/*
 * Declares the two outcomes of a task, completed or cancelled, reported to a callback.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface TaskCallback extends GCommon
{
    /**
     * Called if the task is completed.
     */
    void onComplete();

    /**
     * Called if the task is cancelled.
     */
    void onCancelled();
}

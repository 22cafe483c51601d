package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  TaskListener is a generic interface that can be used to catch the results of tasks.
 */
public interface TaskListener extends GCommon
{
    /**
     * Called when a task completes.
     */
    void onTaskComplete(GCommon data, long id);

    /**
     *  Called with the result of a task.
     *
     * @param result     Whether the task succeeded.
     * @param httpCode   Result code.
     * @param httpResult Result message.
     * @param id         ID of the task.
     */
    void onResult(boolean result, long httpCode, String httpResult, String id);
}

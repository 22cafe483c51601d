package com.briroto.android.net;

import com.briroto.android.json.JsonListener;
import com.briroto.android.json.JsonTarget;
import com.briroto.android.core.GCommon;

/**
 * A unit of transfer work that writes its data into a request and parses the JSON reply through
 * the listener it creates.
 */
public interface TransferTask
    extends GCommon
{
    /**
     * @param data the buffer to write the task's data into
     */
    public boolean appendData(StringBuilder data);

    public boolean ignoresStopCount();

    public String getTarget();

    public int getDelay();

    /**
     * @return a listener for the JSON result
     */
    public JsonListener createListener(JsonTarget target);

    public boolean isLowPrecision();

    /**
     * Indicates success or failure of the task.
     */
    public boolean onCompleted(boolean success, int length);

    /**
     * Cancel the task.
     */
    public void cancel();

    public long getTime();

    public String getEventId();

    public String getInviteCode();

    public String getBody();
}

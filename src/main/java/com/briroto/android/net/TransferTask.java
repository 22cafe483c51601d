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
    public boolean appendPath(StringBuilder data);

    public boolean needsAgentHeader();

    public String getUrl();

    public int getRequestType();

    /**
     * @return a listener for the JSON result
     */
    public JsonListener attachListener(JsonTarget target);

    public boolean handleResponse();

    /**
     * Indicates success or failure of the task.
     */
    public boolean shouldProcess(boolean success, int length);

    /**
     * Cancel the task.
     */
    public void cancel();

    public long getTime();

    public String getResult();

    public String getError();

    public String getErrorDetail();
}

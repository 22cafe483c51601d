package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * Callback for the result of a share request.
 */
public interface ShareCallback
    extends GCommon
{
    public void onTicketError(String shareId, String shareMethod);

    public void onLocation(GValue data);

    /**
     * notify states whether the failure should be surfaced.
     */
    public void onFailed(boolean notify, int status);

    public void onSuccess(String callId, String status, String error);
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Told when batch requests are added or removed.
 */
interface DestinationListener
    extends GCommon
{
    public void onBatchSuccess(BatchRequest request);

    public void onBatchFailure(BatchRequest request);

    public void onTokenExpired(String inSfx);
}

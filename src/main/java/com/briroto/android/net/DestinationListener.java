package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Told when batch requests are added or removed.
 */
interface DestinationListener
    extends GCommon
{
    public void onRequestAdded(BatchRequest request);

    public void onRequestRemoved(BatchRequest request);

    public void setSuffix(String inSfx);
}

package com.briroto.android.net;

import com.briroto.android.api.PlaceInfo;
import com.briroto.android.api.PlaceResult;
import com.briroto.android.api.PlaceFactory;

public interface AddressResolver extends PlaceFactory
{
    /**
     * Bound to a context and released by stop.
     */
    public void start(AppContext context);
    public void stop();

    /**
     * The result is delivered through the callback.
     */
    public void onPlacesFailed(PlaceInfo callback);
    public void onResultReady(PlaceResult place);
}

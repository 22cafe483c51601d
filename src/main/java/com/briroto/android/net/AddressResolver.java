package com.briroto.android.net;

import com.briroto.android.api.AddressCallback;
import com.briroto.android.api.AddressResult;
import com.briroto.android.api.AddressService;

public interface AddressResolver extends AddressService
{
    /**
     * Bound to a context and released by stop.
     */
    public void setContext(AppContext context);
    public void stop();

    /**
     * The result is delivered through the callback.
     */
    public void resolve(AddressCallback callback);
    public void addPlace(AddressResult place);
}

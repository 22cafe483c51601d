package com.briroto.android.hal.gms.location;

import com.google.android.gms.location.LocationRequest;

/**
 * Fused location request: priority (100 high accuracy, 102 balanced, 104 low power, 105 no power)
 * and update interval in ms.
 */
public class GmsLocationRequest
{
    final LocationRequest request;

    private GmsLocationRequest(LocationRequest request)
    {
        this.request = request;
    }

    public static GmsLocationRequest create()
    {
        return new GmsLocationRequest(LocationRequest.create());
    }

    public GmsLocationRequest setPriority(int priority)
    {
        request.setPriority(priority);
        return this;
    }

    public GmsLocationRequest setInterval(int millis)
    {
        request.setInterval(millis);
        return this;
    }
}

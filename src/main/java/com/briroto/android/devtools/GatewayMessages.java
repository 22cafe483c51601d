/*
 * Builds the request object for Gateway.registerDevice, with the caller's params attached under
 * params.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class GatewayMessages
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods


    public static GValue registerDeviceRequest(GValue params)
    {
        GValue request = GFactory.createIntValue(2);

        request.put(Helpers.key("method"), Helpers.key("Gateway.registerDevice"));
        // No id field is set here.
        request.putValue(Helpers.key("params"), params);

        return request;
    }
}

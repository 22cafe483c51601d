/*
 * Registers AdmMessageHandler for Amazon Device Messaging using the given context.
 */
package com.briroto.android.hal;

import android.content.Context;

public class ServiceStarter
{
    /**
     * @param context Application context.
     */
    public void start(Context context)
    {
        AdmMessageHandler.register(context);
    }
}

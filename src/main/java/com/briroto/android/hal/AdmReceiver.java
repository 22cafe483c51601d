/*
 * Receives ADM messages and hands them to AdmMessageHandler, the class passed to the base
 * constructor.
 */
package com.briroto.android.hal;

import com.amazon.device.messaging.ADMMessageReceiver;

public class AdmReceiver extends ADMMessageReceiver
{
    public AdmReceiver()
    {
        super(com.briroto.android.hal.AdmMessageHandler.class);        
    }
}

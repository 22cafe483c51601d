package com.briroto.android.kit.send;

/**
 * This listener defines the event called back by the dialog.
 */
public interface GpsPreferredListener 
{
    /**
     * This receives a callback when a "send" action occurs.
     */
    void onSend();
}

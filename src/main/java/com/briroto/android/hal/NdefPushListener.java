package com.briroto.android.hal;

/**
 * Listener for the NFC push complete event.
 */
public interface NdefPushListener
{
    /**
     * event is the platform NfcEvent, passed as Object so this interface carries no NFC types.
     */
    public void onPushComplete(Object event);
}

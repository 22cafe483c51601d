/*
 * HandoffRequestHandle that does nothing: the callback and cancel are ignored, and setMessageId
 * always returns false.
 */
package com.briroto.android.net;

class NoOpCallback implements HandoffRequestHandle {
    @Override
    public void setCallback(
        ShareCallback  ticket)
    {
        // Not used
    }

    @Override
    public boolean setMessageId(
        String  address)
    {
        return false;
    }

    @Override
    public void cancel() {
        // Not used
    }
}

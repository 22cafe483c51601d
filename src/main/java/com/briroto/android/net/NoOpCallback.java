package com.briroto.android.net;

/**
 * Handoff handle that accepts no address and ignores results.
 */
class NoOpCallback implements HandoffRequestHandle {
    @Override
    public void onResult(
        ShareCallback  ticket)
    {
        // Not used
    }

    @Override
    public boolean accepts(
        String  address)
    {
        return false;
    }

    @Override
    public void cancel() {
        // Not used
    }
}

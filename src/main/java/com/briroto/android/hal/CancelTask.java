/*
 * Runnable that first reports a failure, with false and 0, to the target's listener when one is
 * set, and then cancels the target.
 */
package com.briroto.android.hal;

/**
 * Runnable that reports failure to the requester's listener and cancels the requester.
 */
class
CancelTask
    implements Runnable
{
    CancelTask(AuthRequester target)
    {
        this.target = target;
    }

    final AuthRequester target;

    public void
    run() {
        if (null != target.listener)
        {
            target.listener.onFailed(false, 0);
        }
        target.cancel();
    }
}

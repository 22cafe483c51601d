/*
 * Defers a location callback: when run, it passes the stored GValue to the ShareCallback's
 * onLocation method.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;

class CallbackRunnable implements Runnable {
    public CallbackRunnable(ShareCallback manager, GValue data) {
        this.manager = manager;
        event = data;
    }

    public void run()
    {
        manager.onLocation(event);
    }

    private ShareCallback manager;
    private GValue event;
}

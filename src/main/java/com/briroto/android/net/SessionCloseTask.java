package com.briroto.android.net;

/**
 * Runnable that stops the given session when it is run.
 */
class SessionCloseTask implements Runnable {
    public SessionCloseTask(AppContext session) {
        _session = session;
    }

    /**
     * @inheritDoc Runnable
     */
    public void run() {
        _session.stop();
    }

    private AppContext _session;
}

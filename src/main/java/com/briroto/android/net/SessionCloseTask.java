package com.briroto.android.net;

/**
 * Runnable that closes the given session when it is run.
 */
class SessionCloseTask implements Runnable {
    public SessionCloseTask(AppContext session) {
        _session = session;
    }

    /**
     * @inheritDoc Runnable
     */
    public void run() {
        _session.close();
    }

    private AppContext _session;
}

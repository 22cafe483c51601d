/*
 * ServerWatcher schedules this after an unavailable reply; each run queues another status request.
 */
package com.briroto.android.net;

class ServerWatchTask implements Runnable {
    public ServerWatchTask(
        ServerWatcher   watcher)
    {
        m_watcher = watcher;
    }

    @Override
    public void run() {
        m_watcher.sendRequest();
    }

    private ServerWatcher m_watcher;
}

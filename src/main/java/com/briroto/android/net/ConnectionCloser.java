package com.briroto.android.net;

import com.briroto.android.hal.HttpConnection;

/**
 * A delayed job that closes a connection unless abort() was called first; it is used to bound how
 * long connect() can block.
 */
class ConnectionCloser implements Runnable
{
    public ConnectionCloser(final HttpRequestSender owner, HttpConnection connection)
    {
        m_owner = owner;
        m_connection = connection;
        m_aborted = false;
    }

    public void abort()
    {
        // The flag is not synchronized, so a run already past the check can still close the
        // connection.
        m_aborted = true;
    }

    @Override
    public void run()
    {
        // If we have been aborted, just return immediately.
        if (m_aborted)
        {
            return;
        }

        // We were not aborted so close the connection.
        m_connection.close();
    }

    final HttpRequestSender m_owner;
    private HttpConnection m_connection;
    private boolean m_aborted;
}

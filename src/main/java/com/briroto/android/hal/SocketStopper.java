/*
 * Runnable submitted by SocketConnection.scheduleStop() that closes the socket and clears
 * m_connected on a worker thread.
 */
package com.briroto.android.hal;

/*package*/ class SocketStopper implements Runnable
{
    final SocketConnection connection;

    SocketStopper(SocketConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public void run()
    {
        connection.stop();
    }
}

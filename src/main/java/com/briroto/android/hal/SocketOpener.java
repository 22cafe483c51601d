/*
 * Runnable run on the connection's WorkerPool that creates the socket, marks the connection as
 * connected, notifies the listener and then submits a SocketReader.
 */
package com.briroto.android.hal;

class SocketOpener implements Runnable
{
    final SocketConnection connection;

    SocketOpener(SocketConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public void run()
    {
        try
        {
            // Try the open
            connection.m_socket = connection.createSocket();
            // createSocket returns null on any failure, including a failed hostname check, so
            // fail() reports the error and schedules a stop.
            if (null == connection.m_socket)
            {
                connection.fail();
                return;
            }

            // Indicate we are connected
            connection.m_connected = true;

            // Notify the listener
            connection.m_listener.onOpen(connection);

            // Start reading from the socket
            connection.m_executor.submit(new SocketReader(connection));

        }
        catch (Throwable t)
        {
            connection.fail();
        }
    }
}

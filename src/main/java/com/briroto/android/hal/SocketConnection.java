package com.briroto.android.hal;

import com.briroto.android.net.DiagLog;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A plain or TLS socket whose open, read, write and stop all run on the worker pool and report to
 * one listener.
 */
class SocketConnection implements Connection
{
    public SocketConnection()
    {
    }

    /**
     * Only the first call has any effect, even if that call fails or passes a null listener.
     */
    @Override
    public void open(String host, String port, boolean secure, ConnectionListener listener)
    {
        // Sanity check
        if (m_opened)
        {
            return;
        }

        // Only open once
        m_opened = true;

        // Sanity check
        if (null == listener)
        {
            return;
        }

        // Store data
        m_listener = listener;
        m_host = host;
        m_secure = secure;

        // Sanity check
        if (!NetworkMonitor.isConnected())
        {
            DiagLog.log(1, "[BrirotoSocket.open] Not connected");
            fail();
            return;
        }

        // Store the port as a number
        try
        {
            // A port that is not a number fails the connection without any range check.
            m_port = Integer.valueOf(port);
        }
        catch (Throwable t)
        {
            // Close the socket
            fail();
            return;
        }

        // Start listening to the socket
        start();
    }

    /**
     * Does nothing unless connected; the stop itself runs on the pool.
     */
    @Override
    public void close()
    {
        // Shut down reading and writing
        if (m_connected)
        {
            // Perform the stopping on a different thread
            scheduleStop();
        }
    }

    /**
     * Writes before the connection is open, or after it stops, are dropped silently.
     */
    @Override
    public void write(byte[] data)
    {
        try
        {
            // Add data to task
            if (m_connected)
            {
                // Perform the write asynchronously
                m_executor.submit(new SocketWriter(this, data));
            }
        }
        catch (Throwable t)
        {
        }
    }

    /*package*/ final Socket createSocket()
    {
        // Try to create the socket
        SocketFactory factory = m_secure ? m_secure_factory : m_plain_factory;
        if (null == factory)
        {
            return null;
        }
        try
        {
            Socket socket = factory.createSocket(m_host, m_port);
            // The handshake and hostname check run before the socket is returned; on mismatch the
            // socket is closed and null is returned.
            if (m_secure && !verifyHostname(socket))
            {
                try
                {
                    socket.close();
                }
                catch (Throwable t2)
                {
                }
                return null;
            }
            return socket;
        }
        catch (Throwable t)
        {
        }
        return null;
    }

    private boolean verifyHostname(Socket socket) throws IOException
    {
        if (!(socket instanceof SSLSocket))
        {
            return false;
        }
        SSLSocket ssl = (SSLSocket)socket;
        ssl.startHandshake();
        // Checks m_host against the session's certificate using the default HTTPS hostname
        // verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(m_host, ssl.getSession());
    }

    /*package*/ final void fail()
    {
        // Report the errors
        try
        {
            m_listener.onError(this);
        }
        catch (Throwable t)
        {
        }

        // Stop the extra threads
        scheduleStop();
    }

    /*package*/ final void notifyClosed()
    {
        // Sanity check
        if (m_closed)
        {
            return;
        }
        m_closed = true;

        // Report the close
        try
        {
            m_listener.onClose(this);
        }
        catch (Throwable t)
        {
        }

        // Clean up everything
        close();
    }

    /*package*/ final void stop()
    {
        // Shut down the socket reading and writing
        m_connected = false;
        try
        {
            if (null != m_socket)
            {
                m_socket.close();
            }
        }
        catch (Throwable t)
        {
        }
        m_socket = null;
    }

    /*package*/ ConnectionListener m_listener;
    /*package*/ Socket m_socket;
    /*package*/ WorkerPool m_executor;
    /*package*/ boolean m_connected = false;

    public static final int MAX_PORT = 65535;

    private static SocketFactory m_secure_factory;
    private static SocketFactory m_plain_factory;
    /**
     * A null factory makes createSocket return null, so opening fails.
     */
    static
    {
        // Set up SSL factory, if possible
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            SSLSocketFactory factory = context.getSocketFactory();
            m_secure_factory = factory;
        }
        catch (Throwable t)
        {
        }

        // Set up plain factory, if possible
        try
        {
            SocketFactory factory = SocketFactory.getDefault();
            m_plain_factory = factory;
        }
        catch (Throwable t)
        {
        }
    }

    private String m_host;
    private volatile boolean m_closed;
    private int m_port;
    private boolean m_secure;
    private boolean m_opened = false;

    private void start()
    {
        try
        {
            // Get the task executor
            m_executor = WorkerPool.getInstance();

            // Start listeners
            m_executor.submit(new SocketOpener(this));

        }
        catch (Throwable t)
        {
            fail();
        }
    }

    private void scheduleStop()
    {
        // Shut down the extra threads, if available
        try
        {
            if (null != m_executor)
            {
                m_executor.submit(new SocketStopper(this));
            }
        }
        catch (Throwable th)
        {
        }
    }
}

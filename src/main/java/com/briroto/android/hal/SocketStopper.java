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
        // The pool runs tasks side by side: let the last write asked for before the stop go out first
        try
        {
            if (null != connection.m_lastWrite)
            {
                connection.m_lastWrite.get();
            }
        }
        catch (Throwable t)
        {
        }
        connection.stop();
    }
}

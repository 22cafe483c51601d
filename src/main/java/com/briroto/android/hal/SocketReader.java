package com.briroto.android.hal;

import java.io.InputStream;

/** @hide */
class SocketReader implements Runnable {

    SocketReader(SocketConnection connection) {
        connection_ = connection;
    }

    public void run() {
        InputStream s = null;
        try {
            // Create buffer to hold incoming data
            byte[] b = new byte[65535];

            // Begin polling for socket data
            if (connection_.m_connected && (null != connection_.m_socket)) {
                s = connection_.m_socket.getInputStream();
                int available = 0;
                while (-1 != (available = s.available())) {
                    // Only uses the available call as a test to see if the channel is open or closed
                    available = s.read(b);
                    if (-1 == available) {
                        break;
                    }

                    connection_.m_listener.onData(connection_, b, available);
                }

                // Done
                connection_.notifyClosed();
            } else {
                // Done
                connection_.notifyClosed();
            }
        } catch (Throwable ex) {
            // Done
            connection_.notifyClosed();
        }

        try {
            if (null != s) {
                s.close();
            }
        } catch (Throwable ex) {
        }
    }
    
    final SocketConnection connection_;
}

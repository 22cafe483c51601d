package com.briroto.android.hal;

import java.io.OutputStream;

/** @hide */
class SocketWriter implements Runnable {
    public SocketWriter(SocketConnection connection, byte[] data) {
        connection_ = connection;
        data_ = data;
    }

    public void run() {
        try {
            OutputStream output = connection_.m_socket.getOutputStream();
            output.write(data_);
            output.flush();
        } catch (Throwable ex) {
            // Error, shutdown
            connection_.notifyClosed();
        }
    }

    final SocketConnection connection_;
    private byte[] data_;
}

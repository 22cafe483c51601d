/*
 * Runnable that closes its HttpConnection2; HttpConnection2.close() submits it to WorkerPool when
 * called on the main thread.
 */
package com.briroto.android.hal;

class CloseTask implements Runnable
{
    final HttpConnection2 connection;

    CloseTask(HttpConnection2 connection)
    {
        this.connection = connection;
    }

    @Override
    public void run()
    {
        connection.close();
    }
}

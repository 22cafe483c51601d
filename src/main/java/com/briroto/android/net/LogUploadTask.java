package com.briroto.android.net;

/**
 * Runs a log upload off the caller's thread.
 */
class LogUploadTask implements Runnable
{
    @Override
    public void run()
    {
        DiagLog.uploadLogs();
    }
}

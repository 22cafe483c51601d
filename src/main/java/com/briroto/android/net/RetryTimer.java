/*
 * Task that PersistedChannel posts after a transport failure; when run it logs and asks the
 * channel to reconnect.
 */
package com.briroto.android.net;

class RetryTimer
    implements Runnable
{
    //  private members.
    private PersistedChannel _channel;

    //  public methods.
    public RetryTimer(PersistedChannel channel) {
        _channel = channel;
    }

    //  interface methods.
    public void run() {
        DiagLog.log(3, "PersistedChannel.RetryTimer.run");
        _channel.retryConnect();
    }
}

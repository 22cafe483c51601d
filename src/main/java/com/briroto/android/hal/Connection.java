package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Declares a connection that is opened to a remote with a username, a TLS-test flag and a
 * ConnectionListener, then written to and closed.
 */
public interface Connection extends GCommon
{
    public void open(String remote, String username, boolean testTls, ConnectionListener listener);
    public void close();
    public void write(byte[] data);
}

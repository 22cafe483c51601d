/*
 * Receives a Connection's open, close, error and incoming-data events; onData passes a buffer
 * together with its valid length.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface ConnectionListener extends GCommon
{
    public void onOpen(Connection conn);
    public void onClose(Connection conn);
    public void onError(Connection conn);
    public void onData(Connection conn, byte[] buf, int len);
}

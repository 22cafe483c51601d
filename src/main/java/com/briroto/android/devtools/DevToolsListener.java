/*
 * Declares three callbacks on top of GCommon: onConnected, onDisconnected and onClosing.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GCommon;

public interface DevToolsListener extends GCommon
{
    void onConnected();
    void onDisconnected();
    void onClosing();
}

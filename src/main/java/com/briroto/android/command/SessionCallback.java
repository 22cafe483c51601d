package com.briroto.android.command;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * Callbacks by which a provider reports data, outgoing messages and closures for a session.
 */
public interface SessionCallback extends GCommon
{
    void onSessionData(Session context, GValue results);
    void onSessionMessage(Session context, String message);
    void onSessionClosed(Session context);
}

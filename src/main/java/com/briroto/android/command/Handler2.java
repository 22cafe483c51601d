package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * The name is the registry key and must match the "method" field of incoming JSON.
 */
public interface Handler2 extends GCommon {

    String getName();

    void handle(SessionCallback callback, Session context, GArray<Object> parameters);
    void handleWithParams(SessionCallback callback, Session context, GValue message, GArray<Object> parameters);
}

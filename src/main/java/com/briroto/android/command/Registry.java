package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Maps method names to handlers; a later registration under the same name replaces the earlier
 * one.
 */
public interface Registry extends GCommon
{
    void register(Handler2 cmd);
    boolean registerVersion(double version);

    boolean dispatch(SessionCallback callback, Session context, String type, GArray<Object> params);
    boolean dispatchWithParams(SessionCallback callback, Session context, String message, GArray<Object> parameters);
}

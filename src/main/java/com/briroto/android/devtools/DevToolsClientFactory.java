/*
 * Creates DevTools clients; each call returns a new DebugSession.
 */
package com.briroto.android.devtools;

public class DevToolsClientFactory
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    public static DevToolsClient createClient()
    {
        return new DebugSession();
    }
}

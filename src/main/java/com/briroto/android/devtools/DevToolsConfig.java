package com.briroto.android.devtools;

/**
 * Adds no members of its own and inherits every DevToolsConstants value.
 */
public class DevToolsConfig extends DevToolsConstants
{
}

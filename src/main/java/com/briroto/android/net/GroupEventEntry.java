package com.briroto.android.net;

/**
 * Internal class GroupEventEntry.  Represents an event the client has received from
 * the server regarding a change status in a group.
 */
public class GroupEventEntry extends GroupEvent
{
}

package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Internal class GroupEvent.  Represents an event the client has received from
 * the server regarding a change status in a group.
 */
public class GroupEvent implements GCommon
{
    /**
     * Compared against join, leave, invite and swap in applyEvents.
     */
    public String type;
    public String member;
    public String invite;
}

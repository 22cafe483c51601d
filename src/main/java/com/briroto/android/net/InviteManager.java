package com.briroto.android.net;

import com.briroto.android.api.Group;
import com.briroto.android.api.GroupManager;

/**
 * InviteManager class.
 */
public interface InviteManager extends GroupManager
{
    /**
     * The context must be set before invites are managed.
     */
    public void start(AppContext context);
    public void stop();

    public void addInvite(TicketInvite invite);
    public Group findInvite(String id);
    public void addGroup(TicketInvite group);
    public void removeGroup(TicketInvite group);
    /**
     * Queues the group's info, invite, events and leave requests.
     */
    public void queueInfoRequest(TicketInvite group);
    public void sendInvite(TicketInvite group, TicketEntry invite);
    public void queueEvents(TicketInvite group);
    public void queueLeave(TicketInvite group);
    public void checkSynced();
    public void clearGroups();
}

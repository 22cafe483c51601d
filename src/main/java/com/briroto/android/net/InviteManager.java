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
    public void setContext(AppContext context);
    public void stop();

    public void addInvite(TicketInvite invite);
    public Group getGroup(String accessCode);
    public void removeInvite(TicketInvite invite);
    /**
     * Accept, decline, expire and cancel each take the invite whose state they change.
     */
    public void acceptInvite(TicketInvite group);
    public void declineInvite(TicketInvite group);
    /**
     * Attaches the entry to the given invite.
     */
    public void attachTicket(TicketInvite group, TicketEntry invite);
    public void expireInvite(TicketInvite group);
    public void cancelInvite(TicketInvite group);
    public void clearInvites();
}

/*
 * Declares the package's extended group set. On top of GroupSet it restores state from a
 * configuration value, saves, stops, and toggles activity and tracking. It also looks up tickets
 * and members, filters by name, reports ticket updates and events, and adds, creates, merges,
 * renames, closes and deletes ShareGroup objects, and it links and unlinks tickets to members.
 * Only the contract is declared here.
 */
package com.briroto.android.net;

import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

public interface ContactStore extends GroupSet
{
    public void restoreState(AppContext briroto, GValue config);

    public void stop();
    public void setActive(boolean active);
    public void save();
    public void startAllTracking();
    public void setTrackingEnabled(boolean enable);

    //  Ask for an individual invite ticket
    public Ticket getTicketFor(Invite invite);
    //  Look up the member owning the ticket with the given code
    public Member findMemberByCode(String code);

    public void setNameFilter(String name_filter, boolean invited);

    public void sendTicketUpdate(GLocation location, boolean active, boolean private_events);
    public ShareGroup addGroup(ShareGroup group);
    public ShareGroup createGroup(String group_id, boolean reset_invites);
    public void removeGroup(ShareGroup group);
    public void updateGroup(ShareGroup group);
    public void mergeGroup(ShareGroup group);
    public void deleteGroup(ShareGroup group);
    public void closeGroup(ShareGroup group);
    public void renameGroup(ShareGroup group, String old_id, String new_id);
    public void logEvent(String id, long timestamp, String type, GValue props);
    public void clearState();
    public void linkTicket(Member ticket_info, Ticket ticket);
    public void unlinkTicket(Ticket ticket);
}

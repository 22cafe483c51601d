/*
 * A member that also observes tickets and takes data updates. It adds setters for mute, self,
 * pinned, id, name and session, and a read-only check. It also holds ticket and location
 * collections that can be cleared, can merge from another group, and can be matched against an
 * event id, type and properties.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.core.GDataListener;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

public interface ShareGroup extends TicketObserver, Member, GDataListener
{
    public void setMuted(boolean muted);
    public void setSelf(boolean self);
    public void setGroupId(String id);
    public void setContext(AppContext briroto);
    public AppContext getBriroto();
    public void setGroupName(String name);
    public void setPinned(boolean pinned);
    public boolean isReadOnly();

    public void addTicket(TicketInternal ticket);
    public void removeTicket(TicketInternal ticket);
    public void addLocationItem(GLocation location);
    public void clearTickets();
    public void clearLocations();
    public void mergeFrom(ShareGroup other, AppContext briroto);
    public boolean matchesEvent(long id, String type, GValue props);
}

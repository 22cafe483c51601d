package com.briroto.android.net;

import com.briroto.android.api.Group;
import com.briroto.android.core.GDataListener;
import com.briroto.android.hal.GVector;

/**
 * TicketInvite class.
 */
public interface TicketInvite extends Group, GDataListener
{
	public boolean isPublic();
	/**
	 * The session is set separately and read back by getSession; null detaches the group.
	 */
	public void setSession(final AppContext session);
	public AppContext getSession();
    public void setId(final String id);
    public void setShareUrl(final String url);
	public String getShareUrl();
	public void setState(int state);
	public void setName(final String name);
	/**
	 * setExpireTime and getExpireTime use the same long value (the next event id).
	 */
	public void setExpireTime(final long expireTime);
    public long getExpireTime();
    public void addMember(final MessageSettings member);
    public void removeMember(final MessageSettings member);
    /**
     * Replaces the whole member list; addMember and removeMember change single items.
     */
    public void replaceMembers(final GVector<MessageSettings> members);
    /**
     * Gives oldMember the address of newMember.
     */
    public void replaceMember(final MessageSettings oldMember, final MessageSettings newMember);
    public void updateMemberAddress(final MessageSettings member, final String address);
    public void clearMembers();
    public void onTicketsLoaded(int count);
    public void onTicketsUpdated(int count);
    /**
     * Called once a member's ticket sync is done; the member's invite is fetched again.
     */
    public void syncCompleted(final MessageSettings member);
}

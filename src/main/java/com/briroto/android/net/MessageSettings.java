package com.briroto.android.net;

import com.briroto.android.api.GroupEntry;
import com.briroto.android.api.User;
import com.briroto.android.api.UserTicket;

/**
 * MessageSettings interface.
 */
public interface MessageSettings extends GroupEntry
{
	public void setSenderName(String name);
	public String getSenderName();
	
	public void setSenderId(String senderId);
	public String getSenderId();
	
	/**
	 * Adds a member to this entry.
	 */
	public void addMember(User user);
	
	/**
	 * The timestamp is kept per ticket.
	 */
	public void setTimestamp(UserTicket ticket, long timestamp);
}

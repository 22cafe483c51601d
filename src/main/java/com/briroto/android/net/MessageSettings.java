package com.briroto.android.net;

import com.briroto.android.api.Participant;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

/**
 * MessageSettings interface.
 */
public interface MessageSettings extends Participant
{
	public void setSenderName(String name);
	public String getSenderName();
	
	public void setSenderId(String senderId);
	public String getSenderId();
	
	/**
	 * Adds a member to this entry.
	 */
	public void addMember(Member user);
	
	/**
	 * The timestamp is kept per ticket.
	 */
	public void setTimestamp(Ticket ticket, long timestamp);
}

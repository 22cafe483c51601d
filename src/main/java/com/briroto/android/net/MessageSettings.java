package com.briroto.android.net;

import com.briroto.android.api.Participant;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

/**
 * MessageSettings interface.
 */
public interface MessageSettings extends Participant
{
	public void setTicketCode(String code);
	public String getTicketCode();
	
	public void setMemberId(String memberId);
	public String getMemberId();
	
	/**
	 * Sets the member (local group) this entry stands for.
	 */
	public void setSession(Member user);
	
	/**
	 * Replaces the linked ticket; the timestamp is used for the state transfer.
	 */
	public void updateEntry(Ticket ticket, long timestamp);
}

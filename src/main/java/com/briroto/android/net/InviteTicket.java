package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.lite.GInviteLite;
import com.briroto.android.lite.GTicketLite;

/**
 * @see Transformer
 */
interface InviteTicket extends Transformer<Invite2, GInviteLite>, GTicketLite
{
	/**
	 * Gives the ticket behind the transformed invite.
	 */
	public Ticket getTicket();
}

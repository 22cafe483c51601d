/*
 * Deletes one invite on the server, addressed by the code read from the entry's subtitle, and
 * applies the result back onto that entry and its ticket. The constructor puts the entry in state
 * 5 and wires in a status handler as the parser. handleResponse then checks the parsed label. On
 * "ok" it sets state 6, refreshes the ticket and fires event 32768. Otherwise it stores an
 * ApiError, sets state 9 and fires 65536.
 */
package com.briroto.android.net;

/* package */ class DeleteInviteTask extends BaseRequest
{
	////////////////////////////////////////////////////////////////////////
	//  Constructor
	////////////////////////////////////////////////////////////////////////

	public DeleteInviteTask(AppContext context, TicketInternal ticket, TicketEntry target)
	{
		this.session = context;
		this.ticket = ticket;
		this.target = target;
		// The code is read once here, so appendPath uses the subtitle as it was at construction
		// even if the entry changes later.
		code = target.getSubtitle();
		target.setState(5);
		response = new ResponseStatusHandler();
		// parser and response must be the same object, because the parser fills it and
		// handleResponse reads it; cancel resets both together.
		this.parser = response;
	}

	@Override
    public boolean appendPath(StringBuilder sb)
	{
		sb.append("invites/");
		// For a code "abc" the path becomes "invites/abc/delete".
		sb.append(code);
		sb.append("/delete");
		return false;
	}

	@Override
	public int getRequestType()
	{
		return 2;
	}

	@Override
	public boolean handleResponse()
	{
		// equals is called directly on label, so the parse must have set it before this runs.
		if (response.label.equals("ok"))
		{
			target.setState(6);
			ticket.applyTicketInfo(target, true);
			ticket.dispatchEvent(session, 4, 32768, ticket);
			return true;
		}
		else
		{
			target.setOwner(new ApiError(1, response.code, response.token));
			target.setState(9);
			ticket.dispatchEvent(session, 4, 65536, ticket);
			return false;
		}
	}

	@Override
	public void cancel()
	{
		// Start over with a fresh response
		response = new ResponseStatusHandler();
		this.parser = response;
	}

	private AppContext session;
	private TicketInternal ticket;
	private TicketEntry target;
	private String code;
	private ResponseStatusHandler response;
}

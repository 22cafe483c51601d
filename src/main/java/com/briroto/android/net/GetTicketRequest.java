package com.briroto.android.net;

/**
 *  Out bound http request to get a ticket.
 */
class GetTicketRequest extends BaseRequest
{
	/**
	 *  Constructor.
	 *  @param context Owning context.
	 *  @param ticket Ticket being fetched.
	 *  @param createIfMissing Should we create a ticket if one isn't found.
	 */
	public GetTicketRequest(AppContext context, TicketInternal ticket, boolean createIfMissing)
	{
		// When createIfMissing is false, a fetched ticket that is not in the place store is never
		// added to it.
		m_context = context;
		m_ticket = ticket;
		m_createIfMissing = createIfMissing;
		// The id is fixed at construction and is used both for the URL and for the place store
		// lookup.
		m_ticketId = ticket.getId();
		m_response = new GetTicketResponse();
		parser = m_response;
	}

	@Override
	public boolean appendPath(StringBuilder sb)
	{
		sb.append("tickets/");
		sb.append(m_ticketId);
		sb.append("?properties=true&invites=true");
		return true;
	}

	@Override
	public boolean handleResponse()
	{
		// check if we had a valid response
		if (m_response.label.equals("ok"))
		{
			// attempt to get existing ticket from place store
			PlaceStore placeMgr = m_context.getPlaceStore();
			// The store is looked up again when the response arrives, because the ticket may have
			// been added or removed while the request was in flight.
			m_ticket = (TicketInternal)placeMgr.getTicketById(m_ticketId);

			if (null == m_ticket)
			{
				// no ticket currently found, use new ticket
				m_ticket = m_response.ticketSet.ticket;
				if (m_createIfMissing)
				{
					// Without this, the fetched ticket is parsed but never stored.
					placeMgr.addTicket(m_ticket);
				}
			}
			else
			{
				// we already have a ticket, so just merge in the data
				m_ticket.mergeFrom(m_response.ticketSet.ticket, m_context, true, true);
			}

			return true;
		}
		else
		{
			// request failed, drop any local copy of the ticket
			PlaceStore placeMgr = m_context.getPlaceStore();
			// Any failure, not only a missing ticket, removes the local copy.
			TicketInternal ticket = (TicketInternal)placeMgr.getTicketById(m_ticketId);
			if (null != ticket)
			{
				placeMgr.removeTicket(ticket);
			}
		}

		return false;
	}

	public void cancel()
	{
		// A fresh parser replaces the old one so that partial data from the abandoned response is
		// not read later.
		m_response = new GetTicketResponse();
		parser = m_response;
	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Owning context.
	 */
	private AppContext m_context;
	
	/**
	 *  Ticket we are fetching.
	 */
	private TicketInternal m_ticket;

	/**
	 *  Should we create a ticket if we currently don't have one.
	 */
	private boolean m_createIfMissing;

	/**
	 *  Id of ticket we want to fetch.
	 */
	private String m_ticketId;

	/**
	 *  Holds data from returned response.
	 */
	private GetTicketResponse m_response;
}

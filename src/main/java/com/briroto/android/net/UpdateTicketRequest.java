package com.briroto.android.net;

/**
 * Request that updates a ticket's duration on the server and applies the returned start and end
 * times to the local ticket.
 */
class UpdateTicketRequest extends BaseRequest
{
	/**
	 *  Constructor.
	 *  @param context Owning context.
	 *  @param ticket Ticket being updated.
	 */
	public UpdateTicketRequest(AppContext context, TicketInternal ticket)
	{
		m_context = context;
		m_ticket = ticket;
		// The id and duration are captured now, so later changes to the ticket do not alter the
		// URL this request builds.
		m_ticketId = ticket.getId();
		m_duration = ticket.getDuration2();
		m_updateTicketResponse = new UpdateTicketResponse();
		parser = m_updateTicketResponse;
	}

	@Override
	public boolean appendPath(StringBuilder sb)
	{
		sb.append("tickets/");
		if (null == m_ticketId)
		{
			// A ticket with no id yet is addressed as ticket 0.
			sb.append("0");
		}
		else
		{
			sb.append(m_ticketId);
		}
		sb.append("/update?duration=");
		sb.append(m_duration);
		return true;
	}

	@Override
	public int getRequestType()
	{
		return 2;
	}

	@Override
	public boolean handleResponse()
	{
		// check if it was OK
		if (m_updateTicketResponse.label.equals("ok"))
		{
			// Zero means the response carried no start_time, so the local value is kept.
			if (0 != m_updateTicketResponse.startTime)
			{
				m_ticket.setStartTime(m_updateTicketResponse.startTime);
			}

			if (0 != m_updateTicketResponse.endTime)
			{
				// The end time goes through applyTimeOffset rather than a plain setter.
				m_ticket.applyTimeOffset(m_updateTicketResponse.endTime, true);
			}

			// notify the ticket it was updated, and notify the context too
			m_ticket.dispatchEvent(m_context, 4, 16, m_ticket);
			m_context.dispatchEvent(m_context, 1, 524288, m_ticket);
			return true;
		}
		else if (m_updateTicketResponse.code.equals("incorrect_state"))
		{
			// On incorrect_state the ticket is given an end one millisecond before the context's
			// current time.
			m_ticket.applyTimeOffset(m_context.getTime() - 1, true);
		}
		return false;
	}

	public void cancel()
	{
		// A fresh parser replaces the old one so that partial data from the abandoned response is
		// not read later.
		m_updateTicketResponse = new UpdateTicketResponse();
		parser = m_updateTicketResponse;
	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Owning context.
	 */
	private AppContext m_context;

	/**
	 *  Ticket being updated.
	 */
	private TicketInternal m_ticket;

	/**
	 *  Id of the ticket being updated.
	 */
	private String m_ticketId;

	/**
	 *  Duration sent with the update.
	 */
	private int m_duration;

	/**
	 *  Holds data until the complete response arrives.
	 */
	private UpdateTicketResponse m_updateTicketResponse;
}

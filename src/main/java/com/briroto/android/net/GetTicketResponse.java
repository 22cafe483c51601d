/*
 * Streaming JSON parser state for a ticket fetch. Top-level "result" fills label, and the level-2
 * keys "time", "error" and "error_detail" fill timestamp, code and token. The "response" object is
 * handed to a TicketListParser pushed onto the target; callers read the parsed ticket from
 * ticketSet.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

public class GetTicketResponse extends RequestState
{
	@Override
	public boolean onObjectStart(int level)
	{
		// the "response" object at level 2 holds our ticket
		if ((2 == level) && (value.equals("response")))
		{
			ticketSet = new TicketListParser(target);
			target.pushListenerAt(ticketSet, 1);
		}
		return true;
	}

	@Override
	public boolean onObjectEnd(int level)
	{
		if (1 == level)
		{
			// Ending the root object pops this parser off the target.
			target.pop();
		}

		return true;
	}

	@Override
	public boolean onValue(int level, JsonValue jsonValue)
	{
		if (1 == level)
		{
			if (value.equals("result"))
			{
				label = jsonValue.getString(true);
			}
		}
		else if (2 == level)
		{
			if (value.equals("time"))
			{
				timestamp = jsonValue.getLong();
			}
			else if (value.equals("error"))
			{
				code = jsonValue.getString(true);
			}
			else if (value.equals("error_detail"))
			{
				token = jsonValue.getString(true);
			}
		}
		return true;
	}

	/**
	 *  The ticket set parser.
	 */
	public TicketListParser ticketSet;
}

/*
 * Parser state for a ticket update reply. Each value is matched only by its key, filling label,
 * start and end times, timestamp, code and token. The times stay 0 when absent, and
 * UpdateTicketRequest skips zero times.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

class UpdateTicketResponse extends RequestState
{
	/**
	 *  Constructor.
	 */
	public UpdateTicketResponse()
	{
		startTime = 0;
		endTime = 0;
	}

	@Override
	public boolean onValue(int level, JsonValue jsonValue)
	{
		// No level test is made, so a key such as "time" inside a nested object also overwrites
		// these fields.
		if (value.equals("result"))
			label = jsonValue.getString(true);
		else if (value.equals("start_time"))
			startTime = jsonValue.getLong();
		else if (value.equals("end_time"))
			endTime = jsonValue.getLong();
		else if (value.equals("time"))
			timestamp = jsonValue.getLong();
		else if (value.equals("error"))
			code = jsonValue.getString(true);
		else if (value.equals("error_detail"))
			token = jsonValue.getString(true);

		return true;
	}

	@Override
	public boolean onObjectEnd(int level)
	{
		if (1 == level)    // end of the root object
		{
			target.pop();
		}

		return true;
	}

	/**
	 *  Returned start time we might need.
	 */
	public long startTime;

	/**
	 *  Returned end time we might need.
	 */
	public long endTime;
}

/*
 * Collects the fields of a share reply as the JSON parser streams values into it, keyed by a
 * nesting context and the current key held in value. In context 1 only "result" is kept, as label.
 * In context 2 the id, status, url, text, times and error fields are stored for
 * ShareSendTask.handleResponse to read. Ending a context-1 object pops target.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

/* package */ class ShareResponse extends RequestState
{
	////////////////////////////////////////////////////////////////////////
	//  Constructor
	////////////////////////////////////////////////////////////////////////

	public ShareResponse()
	{
		created = 0;
		// status starts at 4, the number stateFromName gives for "sent", so a reply with no
		// "status" key leaves a server-sent invite at that state.
		status = 4;
	}

    @Override
    public boolean onObjectEnd(int context)
    {
        switch (context)
        {
        case 1:
            target.pop();
            break;
        }
        return true;
    }

	@Override
	public boolean onValue(int context, JsonValue current)
	{
		switch (context)
		{
		case 1:
		{
			if (value.equals("result"))
			{
				label = current.getString(true);
			}
			break;
		}

		case 2:
		{
            if (value.equals("id"))
            {
                // The id goes through the same IdUtil.normalize that ShareTarget.readFrom applies
                // to a stored code, so codes from both paths are comparable.
                code2 = IdUtil.normalize(current.getString(true));
            }
			else if (value.equals("status"))
			{
				// Names stateFromName does not know become 0; it calls equals on the name, so a
				// missing string here would throw.
				status = ShareTarget.stateFromName(current.parseString(true));
			}
			else if (value.equals("url"))
			{
				url = current.getString(true);
			}
			else if (value.equals("text"))
			{
				text = current.getString(true);
			}
			else if (value.equals("created"))
			{
				created = current.getLong();
			}
			else if (value.equals("time"))
			{
				timestamp = current.getLong();
			}
			else if (value.equals("error"))
			{
				code = current.getString(true);
			}
			else if (value.equals("error_detail"))
			{
				token = current.getString(true);
			}
			break;
		}

		default:
			break;
		}
		return true;
	}

	public String code2;
	public String url;
	public String text;
	public long created;
	public int status;
}

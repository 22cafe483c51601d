/*
 * HTTP job that pings the server at the scheme, server, API path and ping path joined in
 * onBeforeConnect, reporting to the SessionOpener with the stored callback. onResponse reads
 * "result" from the JSON body and, when it is "ok", replaces it with response.status, falling back
 * to "failure" when either is empty. onComplete reports true only when that final value equals
 * "ok".
 */
package com.briroto.android.net;

import com.briroto.android.api.Switchable;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

class TriggerSyncRequest extends HttpJob
{
	public TriggerSyncRequest(SessionOpener request, Switchable callback)
	{
		m_request = request;
		m_callback = callback;
	}

    //--------------------------------------------------------------------------
    // HTTP METHODS

	@Override
 	public void onBeforeConnect()
	{
		StringBuilder sb = new StringBuilder(256);
		sb.append(AppConstants.getHttpsScheme());
		sb.append(m_request.server);
		sb.append(AppConstants.getApiPathV2());
		sb.append(AppConstants.getPingPath());
		connection.setUrl(sb.toString());
 	}

	@Override
 	public void onResponse()
	{
		// leave if we failed
		if (!isSucceeded())
		{
			return;
		}

		GValue jsonDoc = JsonUtils.fromJsonString(connection.getResponseString());
		if (null != jsonDoc)
		{
			m_result = jsonDoc.getString(Helpers.staticString("result"));
			if (!Helpers.isEmpty(m_result))
			{
				if ((m_result.equals("ok")))
				{
					GValue response = jsonDoc.getObject(Helpers.staticString("response"));
					if (null != response)
					{
						// From here on, m_result holds the status, so result "ok" with status
						// "busy" still reports false.
						m_result = response.getString(Helpers.staticString("status"));
					}
				}
			}
		}

		if (Helpers.isEmpty(m_result))
		{
			// Ensures m_result is non-empty before onComplete compares it.
			m_result = Helpers.staticString("failure");
		}
	}

	@Override
 	public void onComplete()
	{
		super.onComplete();

		if (!isSucceeded())
		{
			// Failures with failCount up to 4 report nothing here. At 5 or more, the job aborts
			// and reports false.
			if (failCount > 4)
			{
				abort();
				m_request.onPingResult(false, m_callback);
			}
		}
		else
		{
			m_request.onPingResult(m_result.equals("ok"), m_callback);
		}
	}

	@Override
 	public void onCleanup()
	{
		super.onCleanup();
		// Cleanup always reports false to the opener as well.
		m_request.onPingResult(false, m_callback);
 	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Root object to notify.
	 */
	private SessionOpener m_request;

	/**
	 *  Callback passed back on completion.
	 */
	private Switchable m_callback;

	/**
	 *  Results of ping.
	 */
	private String m_result;
}

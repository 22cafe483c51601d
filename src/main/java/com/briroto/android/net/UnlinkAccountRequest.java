/*
 * Request that unlinks a linked account under the users/self path, addressed by the URL-encoded
 * account type, and parses the reply with a ResponseStatusHandler. handleResponse builds a fresh
 * LinkedAccount of the same type and passes it with the original account to the place manager. On
 * "ok" it gets state 5 and onUnlinked is called; otherwise it gets state 6 and an ApiError, and
 * onFailed is called.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class UnlinkAccountRequest extends BaseRequest
{
	public UnlinkAccountRequest(AppContext context, ContactEntry2 account)
	{
		m_context = context;
		m_account = account;
		m_type = account.getType();
		m_response = new ResponseStatusHandler();
		parser = m_response;
	}

	@Override
	public boolean appendPath(StringBuilder sb)
	{
		sb.append("users/self/linked_accounts/");
		// Encoding keeps a type containing characters such as '/' or '?' from altering the path.
		sb.append(Helpers.urlEncode(m_type));
		sb.append("/unlink");
		return false;
	}

	@Override
	public int getRequestType()
	{
		return 2;
	}

	public boolean handleResponse()
	{
		// construct a new account with the current errors and state
		PlaceManager manager = m_context.getPlaceManager();
		ContactEntry2 linkedAccount = new LinkedAccount(m_account.getType());

		// check if it was OK
		if (m_response.label.equals("ok"))
		{
			linkedAccount.setState(5);
			manager.onUnlinked(m_account, linkedAccount);
			return true;
		}
		else
		{
			linkedAccount.setState(6);
			// Only the code "invalid_argument" gets ApiError kind 2; every other failure code gets
			// kind 1.
			if (m_response.code.equals("invalid_argument"))
			{
				linkedAccount.setUser(new ApiError(2, m_response.code, m_response.token));
			}
			else
			{
				linkedAccount.setUser(new ApiError(1, m_response.code, m_response.token));
			}
			manager.onFailed(m_account, linkedAccount);
		}
		return false;
	}

	public void cancel()
	{
		// A fresh handler replaces the old one, so values parsed before cancelling are not read.
		m_response = new ResponseStatusHandler();
		parser = m_response;
	}

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	/**
	 *  Owning context.
	 */
	private AppContext m_context;

	/**
	 *  Account being unlinked.
	 */
	private ContactEntry2 m_account;

	/**
	 *  Account type per API.
	 */
	private String m_type;

	/**
	 *  Handler for parsing response
	 */
	protected ResponseStatusHandler m_response;
}

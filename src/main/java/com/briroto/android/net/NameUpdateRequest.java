package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

/**
 * Builds the users/self/update request that renames the current user, and applies the new name
 * locally only after the server answers "ok".
 */
class NameUpdateRequest extends BaseRequest
{
    public NameUpdateRequest(AppContext context, ShareGroup person, String oldName, String reason)
    {
        m_context = context;
        m_person = person;
        m_reason = reason;

        // Generate a safe version of the nickname.
        int len = m_context.getConfig().getMaxNameLength();
        // The nickname is cut to the user setting's maximum length before sending, so the server
        // and the stored name use the same truncated value.
        m_nickname = Helpers.safeSubstring(m_person.getNickname(), 0, len);
        // True when truncation shortened the nickname; handleResponse then writes the shortened
        // name back even though it no longer matches the person's nickname.
        m_nameChanged = !Helpers.safeEquals(m_nickname, m_person.getNickname());

        // If we have an old name, generate a safe version.
        if (!Helpers.isEmpty(oldName))
        {
            // The old name is truncated to the same limit and is left null when empty, so no
            // old_name parameter is sent.
            m_oldName = Helpers.safeSubstring(oldName, 0, len);
        }

        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        // Add the url.
        sb.append("users/self/update");

        // Append the new name and old name.
        sb.append("?name=");
        // An empty nickname still sends "name=" with no value, because the parameter key is always
        // appended.
        if (!Helpers.isEmpty(m_nickname))
        {
            sb.append(Helpers.urlEncode(m_nickname));
        }

        // If we have an old name, include that too.
        if (!Helpers.isEmpty(m_oldName))
        {
            sb.append("&old_name=");
            sb.append(Helpers.urlEncode(m_oldName));
        }

        // Also append the reason if we have one.
        if (!Helpers.isEmpty(m_reason))
        {
            sb.append("&reason=");
            // The reason is appended without URL encoding, unlike the two names.
            sb.append(m_reason);
        }

        return true;
    }

    @Override
    public boolean handleResponse()
    {
        // If there was no error, then apply the new name.
        if (m_response.label.equals("ok"))
        {
            // Skips the write when the nickname changed locally while the request was in flight,
            // unless truncation forced a change; either way "ok" is returned as success.
            if (m_nameChanged || Helpers.safeEquals(m_nickname, m_person.getNickname()))
            {
                m_person.setGroupName(m_nickname);
                // Pinning marks the group name as set locally before the contact store is saved.
                m_person.setPinned(true);
                m_context.getContactStore().save();
            }
            return true;
        }

        // There was an error, so indicate that we failed.
        return false;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public void cancel()
    {
        // Cancelling swaps in a fresh handler so that data parsed earlier is dropped, and a later
        // handleResponse sees no "ok" label.
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    //--------------------------------------------------------------------------------------------

    private AppContext m_context;
    private ShareGroup m_person;
    private String m_reason;
    private String m_nickname;
    private String m_oldName;
    private boolean m_nameChanged;
    private ResponseStatusHandler m_response;
}

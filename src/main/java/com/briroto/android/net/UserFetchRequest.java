package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

//-------------------------------------------------------------------------------------------------
// USER FETCH REQUEST
//-------------------------------------------------------------------------------------------------

class UserFetchRequest extends BaseRequest
{
    /**
     * Fetches another user's public details and updates only the fields marked read-only on the
     * local record.
     */
    public UserFetchRequest(AppContext context, ShareGroup person)
    {
        m_context = context;
        m_person = person;
        // The id is captured now, so the URL still targets the original user even if the person's
        // id changes later.
        m_userId = person.getId();
        m_response = new UserResponse();
        parser = m_response;
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("users/");
        sb.append(m_userId);
        // Returns false, unlike NameUpdateRequest, so the caller treats this URL differently.
        return false;
    }

    @Override
    public boolean handleResponse()
    {
        // If there was no error, then apply the fetched user details.
        if (m_response.label.equals("ok"))
        {
            // Generate flags we want to send for the contact store save.
            int changeFlags = 0;
            boolean save = false;

            // Check if the nickname changed.
            if (!Helpers.safeEquals(m_response.nickname, m_person.getNickname()) && m_person.isReadOnly())
            {
                m_person.setGroupName(m_response.nickname);
                // Bit 1 marks a name change for the event dispatched below; a change to the avatar
                // alone leaves the flags at zero and sends no person event.
                changeFlags |= 1;
                save = true;
            }

            // Check if the avatar url changed.
            AccountTicket image = (AccountTicket)m_person.getAvatar();
            if (!Helpers.safeEquals(m_response.avatarUrl, image.getUrl()) && m_person.isReadOnly())
            {
                // The image is reset to state 0 and its cached tag is cleared, so the new URL is
                // loaded from scratch.
                image.setState(0);
                image.setUrl(m_response.avatarUrl);
                image.setTag(null);
                image.dispatchEvent(m_context, 7, 1, image);
                save = true;
            }

            // Check if anything changed.
            if (0 != changeFlags)
            {
                m_person.dispatchEvent(m_context, 3, changeFlags, m_person);
            }

            // If anything changed, save the store.
            if (save)
            {
                m_context.getContactStore().save();
            }

            // If this fetch was for our current user and our account creation date changed and it's different
            // from the one we already have, then save that change as well.
            if (m_person.isActive())
            {
                TicketSession session = m_context.getConfig();
                long oldAccountCreation = session.getAccountCreated();
                // A zero accountCreated means the server sent no value, so it never overwrites a
                // stored creation time.
                if ((0 != m_response.accountCreated) && (oldAccountCreation != m_response.accountCreated))
                {
                    session.setAccountCreated(m_response.accountCreated);
                    session.save();
                }
            }

            return true;
        }

        // If this was the current user, don't delete them on failure.
        if (m_person.isActive())
        {
            // Failure for any other user deletes that contact from the store; the current user is
            // never deleted.
            return false;
        }

        m_context.getContactStore().updateGroup(m_person);
        return false;
    }

    @Override
    public void cancel()
    {
        m_response = new UserResponse();
        parser = m_response;
    }

    //--------------------------------------------------------------------------------------------

    private AppContext m_context;
    private ShareGroup m_person;
    private String m_userId;
    private UserResponse m_response;
}

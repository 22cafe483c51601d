/*
 * Stores a member and a Sample given at construction and returns them unchanged through the
 * ServiceAccess getters.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.Sample;

class UserRequest implements ServiceAccess
{
    public UserRequest(Member user, Sample places)
    {
        m_user = user;
        m_requestData = places;
    }

    public Member getTicketSource()
    {
        return m_user;
    }

    public Sample getPlaceList()
    {
        return m_requestData;
    }

    private Member m_user;
    private Sample m_requestData;
}

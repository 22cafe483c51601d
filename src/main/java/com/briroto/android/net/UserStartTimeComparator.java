package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

class UserStartTimeComparator implements UserComparator
{
    /**
     * Orders active users first, then users with a first ticket, then state-16 tickets, then
     * newest start time. Two active users are ordered by their tickets like any other pair.
     */
    public int compareUsers(Member user1, Member user2)
    {
        // put active users first
        if (user1.isActive() && !user2.isActive())
        {
            return -1;
        }
        if (user2.isActive() && !user1.isActive())
        {
            return 1;
        }

        Ticket ticket1 = user1.getLatestTicket();
        Ticket ticket2 = user2.getLatestTicket();
        if (ticket1 == null)
        {
            return (ticket2 == null) ? 0 : 1;
        }
        if (ticket2 == null)
        {
            return -1;
        }

        // put tickets in state 16 before all other states
        boolean invalid1 = (ticket1.getState() == 16);
        boolean invalid2 = (ticket2.getState() == 16);
        if (invalid1 != invalid2)
        {
            return invalid1 ? -1 : 1;
        }

        // put most recent users first
        long start1 = ticket1.getStartTime();
        long start2 = ticket2.getStartTime();
        return (start1 > start2) ? -1 : ((start1 < start2) ? 1 : 0);
    }

    @Override
    public int compare(Member user1, Member user2)
    {
        return compareUsers(user1, user2);
    }
}

package com.briroto.android.net;

import com.briroto.android.api.Participant;
import com.briroto.android.api.Ticket;

/**
 * Internal class DefaultGroupMemberComparator.  Default implementation that is used
 * to compare objects of type Participant.  Members with closed sessions are sorted
 * first, then members with active tickets, then by most recent start time.
 */
public class DefaultGroupMemberComparator implements GroupMemberComparator
{
    /**
     * Ordering: closed sessions first, then members with an entry, then active tickets, then
     * newest start time first.
     */
    public int compareMembers(Participant item1, Participant item2)
    {
        // Compare members.
        int res = 0;

        // If either member's session is closed, sort it first.
        if (item1.getMember().isActive() && !item2.getMember().isActive())
        {
            // First member is closed, so place it first.
            res = -1;
        }
        else if (item2.getMember().isActive() && !item1.getMember().isActive())
        {
            // Second member is closed, so place it first.
            res = 1;
        }
        else
        {
            // Locate corresponding entries.
            Ticket ticket1 = item1.getTicket();
            Ticket ticket2 = item2.getTicket();
            if (null == ticket1)
            {
                // A member without an entry sorts after one with an entry; two without are equal.
                res = (null == ticket2) ? 0 : 1;
            }
            else if (null == ticket2)
            {
                res = -1;
            }

            // Determine if either instance is sharing.
            else
            {
                // A ticket counts as active when either bit 0x02 or 0x10 is set in its state.
                int mask = 0x12;
                boolean ticket1_active = (0 != (ticket1.getState() & mask));
                boolean ticket2_active = (0 != (ticket2.getState() & mask));
                if (ticket1_active != ticket2_active)
                {
                    // Move active entries to list top.
                    res = (ticket1_active) ? -1 : 1;
                }
                else
                {
                    // Sort by start time.
                    long expire1 = ticket1.getStartTime();
                    long expire2 = ticket2.getStartTime();
                    // Later start time sorts first; equal start times leave res at 0.
                    if (expire1 > expire2)
                    {
                        // Place most recently started first.
                        res = -1;
                    }
                    else if (expire1 < expire2)
                    {
                        // Place item 2 ahead.
                        res = 1;
                    }
                }
            }
        }

        // Done.
        return res;
    }

    public int compare(Participant item1, Participant item2)
    {
        return compareMembers(item1, item2);
    }
}

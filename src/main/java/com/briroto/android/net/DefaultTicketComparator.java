/*
 * Sorts tickets with state 16 ahead of all others, and within each group puts the latest start
 * time first; compare delegates to compareTickets so the class can be passed straight to a sort.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;

class DefaultTicketComparator implements TicketComparator2
{
    public int compareTickets(Ticket a, Ticket b) {
        boolean activeA = a.getState() == 16;
        boolean activeB = b.getState() == 16;
        if (activeA != activeB) {
            return activeA ? -1 : 1;
        }

        long contactStartA = a.getStartTime();
        long contactStartB = b.getStartTime();

        // A later start sorts earlier: starts of 200 and 100 give -1, so the ticket that started
        // at 200 comes first.
        if (contactStartA > contactStartB) {
            return -1;
        } else if (contactStartA < contactStartB) {
            return 1;
        } else {
            return 0;
        }
    }

    public int compare(Ticket object1, Ticket object2) {
        return compareTickets(object1, object2);
    }
}

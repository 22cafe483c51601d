/*
 * Orders tickets that have state bits 0x12 first. Among those, started tickets come before
 * unstarted and visible before hidden; ties then fall to the later expire time.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;

class TicketOrderComparator implements TicketComparator {
    public int compareTickets(Ticket t1, Ticket t2) {
        boolean active1 = (0 != (t1.getState() & 0x12));
        boolean active2 = (0 != (t2.getState() & 0x12));
        if (active1 != active2) {
            return (active1) ? -1 : 1;
        }
        if (active1) {
            boolean started1 = t1.hasStarted();
            if (started1 != t2.hasStarted()) {
                return (started1) ? -1 : 1;
            }
            boolean running1 = t1.isVisible();
            if (running1 != t2.isVisible()) {
                return (running1) ? -1 : 1;
            }
        }
        //  Latest expiration comes first
        long exp1 = t1.getExpireTime();
        long exp2 = t2.getExpireTime();
        // Example: expire 5,000 sorts before 3,000; equal keys compare as 0.
        if (exp1 > exp2) {
            return -1;
        }
        if (exp1 < exp2) {
            return 1;
        }
        return 0;
    }

    public int compare(Ticket obj1, Ticket obj2) {
        return compareTickets(obj1, obj2);
    }
}

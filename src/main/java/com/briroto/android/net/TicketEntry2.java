package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;

/**
 * The member passed to the constructor is always cast to ShareGroup, so it must be one.
 */
class TicketEntry2
        extends GroupMember {
    public TicketEntry2(Member session, Ticket entry) {
        //  save reference.
        _session = session;
        _entry = entry;
    }

    @Override
    public Ticket getEntry() {
        // An active member takes the first ticket from the syncer and ignores the cached entry.
        if (_session.isActive()) {
            //  try to grab the first available ticket in syncer.
            ShareGroup group = ((ShareGroup) _session);
            AppContext briroto = group.getBriroto();
            if (null == briroto) {
                //  no briroto?
                return null;
            }

            //  get the ticket syncer.
            GArray mg = briroto.getTicketSource().getTickets();
            return (mg.length() > 0) ? (Ticket) mg.at(0) : null;
        }

        //  otherwise use the group's active ticket.
        return ((ShareGroup) _session).getActiveTicket();
    }

    @Override
    public String getMemberId() {
        return _session.getId();
    }

    @Override
    public void setSession(Member session) {
        //  save reference.
        _session = session;
    }

    /**
     * The value is stored but not read by getEntry.
     */
    @Override
    public void updateEntry(Ticket mg, long timestamp) {
        //  cache entry.
        _entry = mg;
    }
}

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
        m_session = session;
        m_entry = entry;
    }

    @Override
    public Ticket getTicket() {
        // An active member takes the first ticket from the syncer and ignores the cached entry.
        if (m_session.isActive()) {
            //  try to grab the first available ticket in syncer.
            ShareGroup group = ((ShareGroup) m_session);
            AppContext briroto = group.getBriroto();
            if (null == briroto) {
                //  no briroto?
                return null;
            }

            //  get the ticket syncer.
            GArray mg = briroto.getHistoryManager().getTickets();
            return (mg.length() > 0) ? (Ticket) mg.at(0) : null;
        }

        //  otherwise use the group's active ticket.
        return ((ShareGroup) m_session).getActiveTicket();
    }

    @Override
    public String getMemberId() {
        return m_session.getId();
    }

    @Override
    public void setSession(Member session) {
        //  save reference.
        m_session = session;
    }

    /**
     * The value is stored but not read by getEntry.
     */
    @Override
    public void updateEntry(Ticket mg, long timestamp) {
        //  cache entry.
        m_entry = mg;
    }
}

package com.briroto.android.net;

import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

/**
 * Mirrors the contact store's groups into a group, keeping one entry per member and listening to
 * both the session and each member.
 */
class GroupTicketListener
    implements Notifier
{
    //  private members.
    private TicketGroup _group;
    private AppContext _session;

    //  construction.
    public GroupTicketListener(TicketGroup group) {
        //  save reference.
        _group = group;
    }

    //  interface methods.
    public void start(AppContext session) {
        //  save reference.
        _session = session;

        //  add the groups.
        ContactStore store = _session.getContactStore();
        // Existing groups are added before listening, so entries for these members come only from
        // this loop.
        GArray members = store.getMembers();
        final int memberCount = members.length();
        for (int i = 0; i < memberCount; ++i) {
            Member member = (Member) members.at(i);
            addTicket(member);
        }

        //  listen for any changes.
        _session.addListener(Helpers.wrap(this));
    }

    /**
     * Members are unhooked from the group's entries after the session listener is removed. The
     * entries themselves stay in the group.
     */
    public void stop() {
        //  remove listener.
        _session.removeListener(Helpers.wrap(this));

        //  get entries.
        GArray entries = _group.listMembers(false);

        //  remove them from here.
        final int entryCount = entries.length();
        if (entryCount > 0) {
            //  get the notifier object.
            Notifier listener = Helpers.wrap(this);
            for (int i = 0; i < entryCount; ++i) {
                Member contact = ((Participant) entries.at(i)).getMember();
                if (null != contact) {
                    contact.removeListener(listener);
                }
            }
        }

        //  clear reference.
        _session = null;
    }

    private void addTicket(Member contact) {
        //  add the ticket to the group.
        TicketEntry2 entry = new TicketEntry2(contact, null);
        _group.addMember(entry);

        //  listen to it.
        contact.addListener(Helpers.wrap(this));
    }

    private void removeTicket(Member contact) {
        //  remove the ticket from the group.
        MessageSettings entry = (MessageSettings) findTicketEntry(contact);
        if (null != entry) {
            _group.removeMember(entry);
        }

        //  unlisten.
        contact.removeListener(Helpers.wrap(this));
    }

    private Participant findTicketEntry(Member contact) {
        //  look through the list of tickets for the given member.
        GArray entries = _group.listMembers(false);
        final int entryCount = entries.length();
        for (int i = 0; i < entryCount; ++i) {
            //  get the current entry.
            Participant entry = (Participant) entries.at(i);
            // Matches by reference, not by equals.
            if (contact == entry.getMember()) {
                //  found! stop looking.
                return entry;
            }
        }

        //  failed to find an entry for the contact.
        return null;
    }

    //  observer implementation.
    public void dispatchEvent(Session session, int eventType, int arg, Object extra) {
        if (65538 == eventType) {
            //  contact list changed.
            if (0 != (arg & 0x20)) {
                Member contact = (Member) extra;
                addTicket(contact);
                if (_group.isTracking()) {
                    session.getGroupSet().startTracking(contact);
                }
            }
            else if (0 != (arg & 0x40)) {
                Member contact = (Member) extra;
                removeTicket(contact);
            }
            else if (0 != (arg & 0x10000)) {
                _group.markSortPending();
            }
        }
        else if (3 == eventType) {
            //  individual ticket changed.
            if (0 != (arg & 0x40)) {
                MessageSettings entry = (MessageSettings) findTicketEntry((Member) extra);
                if (null != entry) {
                    _group.dispatchEvent(session, 10, 1024, entry);
                }
            }
            else if (0 != (arg & 2)) {
                MessageSettings entry = (MessageSettings) findTicketEntry((Member) extra);
                if (null != entry) {
                    _group.dispatchEvent(session, 10, 512, entry);
                }
            }
        }
    }
}

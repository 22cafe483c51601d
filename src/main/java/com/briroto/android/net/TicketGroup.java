/*
 * Unnamed, id-less group whose members mirror the contacts of the session's contact store, kept in
 * step by a GroupTicketListener created in setSession. Members live in an in-memory vector that is
 * sorted lazily: markSortPending sets a flag and dispatches one event, and the next
 * listMembers(true) or getMembers call sorts and clears the flag. onTicketsLoaded and
 * onTicketsUpdated switch the store's tracking on and off. Listener and key-value calls are passed
 * to a CommonSink, and many setters and storage methods do nothing.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

class TicketGroup
    implements TicketInvite
{
    //  private members.
    private AppContext _session;
    private CommonSink _dispatcher;

    //  list of group members.
    private GVector<Participant> _tickets;
    /**
     * Used only by sortTickets, so only when a sort is pending.
     */
    private Comparator<Participant> _ticketOrder;
    private GroupTicketListener _listener;
    /**
     * True from markSortPending until the next sorting listMembers call; it keeps repeated change
     * notices from dispatching more than one event per sort.
     */
    private boolean _sortPending;
    /**
     * Set by onTicketsLoaded and cleared by onTicketsUpdated; GroupTicketListener reads it to
     * start tracking contacts added later.
     */
    private boolean _tracking;

    //  construction.
    public TicketGroup() {
        _dispatcher = new CommonSink(Helpers.text("Group"));
        _tickets = new GVector<Participant>();
        _ticketOrder = new DefaultGroupMemberComparator();
        _sortPending = false;
        _tracking = false;
    }

    //  interface methods.
    public String getId() {
        //  no ID for this type of group.
        return null;
    }

    public int getState() {
        //  constant state.
        return 4;
    }

    public String getName() {
        //  no name.
        return null;
    }

    public ImageSource getImageSource() {
        return null;
    }

    public GArray<Participant> getMembers() {
        return listMembers(true);
    }

    /**
     * Returns the vector itself, so callers see later adds and removes; passing false, as
     * GroupTicketListener does, reads without triggering a sort.
     */
    public GArray<Participant> listMembers(boolean sort) {
        if (sort) {
            sortTickets();
        }

        return _tickets;
    }

    public GArray<Invite2> getInvites() {
        //  no invites for this special group type.
        return null;
    }

    public void clearInvites() {
    }

    /**
     * Linear scan comparing ids with equals, skipping entries whose member id is empty; an empty
     * or null query returns null at once. Each element is cast to MessageSettings, so the vector
     * must hold only that type.
     */
    public Participant findMember(String id) {
        //  check for empty string.
        if (Helpers.isEmpty(id)) {
            return null;
        }

        //  iterate through the group members.
        final int ticketCount = _tickets.size();
        for (int i = 0; i < ticketCount; ++i) {
            MessageSettings p = (MessageSettings) _tickets.elementAt(i);
            String mid = p.getMemberId();
            if (Helpers.isEmpty(mid)) {
                continue;
            }
            if (id.equals(mid)) {
                return p;
            }
        }

        //  match not found.
        return null;
    }

    public void setNameAndOwner(String iconKey, ImageSource source) {
        //  not a stored group.
    }

    public boolean addInvite(Invite2 member, String contactId) {
        //  default member is always invitable.
        return true;
    }

    public void markClosed() {
        if (null == _session) {
            return;
        }
    }

    public boolean isPublic() {
        //  never pending.
        return false;
    }

    /**
     * A non-null session creates a fresh listener that adds one entry per contact and subscribes
     * to changes; null stops the listener, which unsubscribes from the session and each listed
     * member, so a null call expects an earlier non-null one.
     */
    public void setSession(AppContext session) {
        //  save reference.
        _session = session;
        if (_session != null) {
            _listener = new GroupTicketListener(Helpers.wrap(this));
            _listener.start(_session);
        }
        else {
            _listener.stop();
            _listener = null;
        }
    }

    public AppContext getSession() {
        return _session;
    }

    //  interface compatibility stubs.
    public void setId(String id) {
    }

    public void setShareUrl(String name) {
    }

    public String getShareUrl() {
        return null;
    }

    public void setState(int state) {
    }

    public void setName(String name) {
    }

    public void setExpireTime(long timestamp) {
    }

    public long getExpireTime() {
        //  return invalid timestamp.
        return 0;
    }

    /**
     * Appends without a duplicate check and without sorting, then notifies listeners with event
     * 10, arg 16 and the entry.
     */
    public void addMember(MessageSettings p) {
        //  add to list.
        _tickets.addElement(p);

        //  dispatch event.
        dispatchEvent(_session, 10, 16, p);
    }

    /**
     * Event 10 with arg 32 is dispatched whether or not the entry was in the list.
     */
    public void removeMember(MessageSettings p) {
        //  remove from list.
        _tickets.removeElement(p);

        //  dispatch event.
        dispatchEvent(_session, 10, 32, p);
    }

    public void replaceMembers(GVector<MessageSettings> localMembers) {
    }

    public void replaceMember(MessageSettings p1, MessageSettings p2) {
    }

    public void updateMemberAddress(MessageSettings p, String participantName) {
    }

    public void clearMembers() {
    }

    /**
     * Tracking starts only at a count of exactly 1: going from 0 to 1 starts it, and a later call
     * with 2 does nothing. Calls made before a session is set are ignored.
     */
    public void onTicketsLoaded(int ticketCount) {
        //  only start once there is exactly one ticket.
        if ((1 == ticketCount) && (null != _session)) {
            //  set the local var.
            _tracking = true;

            //  start tracking.
            _session.getContactStore().startAllTracking();
        }
    }

    /**
     * Tracking stops only when the count reaches 0 and a session is set.
     */
    public void onTicketsUpdated(int ticketCount) {
        //  only stop once the ticket set is empty.
        if ((0 == ticketCount) && (null != _session)) {
            //  set the local var.
            _tracking = false;

            //  stop tracking.
            _session.getContactStore().setTrackingEnabled(false);
        }
    }

    public boolean isTracking() {
        return _tracking;
    }

    /**
     * Returns early when a sort is already pending, so a burst of contact changes yields a single
     * event 10, arg 64; without a session the flag is still set but no event is sent.
     */
    public void markSortPending() {
        if (_sortPending) {
            return;
        }

        _sortPending = true;
        if (_session != null) {
            dispatchEvent(_session, 10, 64, null);
        }
    }

    private void sortTickets() {
        if (!_sortPending) {
            return;
        }

        //  sort the tickets.
        _sortPending = false;
        _tickets.sort(_ticketOrder);
    }

    public void syncCompleted(MessageSettings member) {
    }

    public void writeTo(GValue dst, int mask) {
    }

    public void readFrom(GValue src) {
    }

    //  observer implementation.
    public boolean addListener(Notifier listener) {
        return _dispatcher.addListener(listener);
    }

    public boolean removeListener(Notifier listener) {
        return _dispatcher.removeListener(listener);
    }

    public GArray<Notifier> getListeners() {
        return _dispatcher.getListeners();
    }

    public void dispatchEvent(Session session, int eventType, int arg, Object extra) {
        _dispatcher.dispatchEvent(Helpers.wrap(this), session, eventType, arg, extra);
    }

    public boolean hasValue(long key) {
        return _dispatcher.hasValue(key);
    }

    public void setValue(long key, Object value) {
        _dispatcher.setValue(key, value);
    }

    public Object getValue(long key) {
        return _dispatcher.getValue(key);
    }

    public void removeValue(long key) {
        _dispatcher.removeValue(key);
    }

    public Enumeration<Long> getKeys() {
        return _dispatcher.getKeys();
    }

    public void copyValuesFrom(Listenable observer) {
        _dispatcher.copyValuesFrom(observer);
    }
}

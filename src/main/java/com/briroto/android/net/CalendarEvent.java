package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;

/**
 * Read-only calendar event that is turned into a ticket through toBrirotoEvent.
 */
class CalendarEvent implements ArrivalInfo {
    public CalendarEvent(String title, boolean allDay, long startTime, String location, Invite2 owner, GArray<Invite2> invites) {
        _title = title;
        _allDay = allDay;
        _startTime = startTime;
        _location = location;
        _owner = owner;
        _invites = invites;
    }

    //
    //
    //  Accessor methods
    //
    //

    public String getTitle() {
        return _title;
    }

    public boolean isAllDay() {
        return _allDay;
    }

    public long getStartTime() {
        return _startTime;
    }

    public String getLocation() {
        return _location;
    }

    public Invite2 getOwner() {
        return _owner;
    }

    public GArray<Invite2> getInvites() {
        return _invites;
    }

    //
    //
    //  Ticket generation
    //
    //

    public Ticket toBrirotoEvent() {
        // The ticket is created with a first argument of 0 and the event title. The owner is
        // invited first, then each invitee in order.
        Ticket ticket = BrirotoFactory.createTicket(0, _title, null);

        ticket.addInvite(_owner);

        // _invites must not be null, because length() is called on it directly.
        int len = _invites.length();

        for (int i = 0; i < len; ++i) {
            ticket.addInvite(_invites.at(i));
        }

        return ticket;
    }

    //
    //
    //  Implementation
    //
    //

    private String _title;
    private boolean _allDay;
    private long _startTime;
    private String _location;
    private Invite2 _owner;
    private GArray<Invite2> _invites;
}

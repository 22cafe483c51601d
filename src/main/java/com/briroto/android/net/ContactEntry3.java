package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Ticket;

/**
 * A single contact address that can be turned into a ticket holding one invite.
 */
class ContactEntry3 implements Contact {

    // Constructor
    public ContactEntry3(String name, String data, int type) {
        _name = name;
        _data = data;
        _type = type;
    }

    // Contact overrides

    public String getName() { return _name; }
    public String getAddress() { return _data; }
    public int getType() { return _type; }

    public Ticket getTicket() {
        // Create a new ticket and populate with a single item
        Ticket person = BrirotoFactory.createTicket(0, null, null);
        person.addInvite(BrirotoFactory.createInvite(_type, _name, _data));
        return person;
    }

    // Heap data for ContactEntry3
    private String _name;
    private String _data;
    private int _type;
}

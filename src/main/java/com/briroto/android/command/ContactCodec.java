package com.briroto.android.command;

import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AccountTicket;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.net.TicketInternal;

/**
 * Converts members to and from value nodes, and restores tickets and avatars into share groups.
 */
class ContactCodec {
    /**
     * Serializes the input array of members to the output value.
     */
    public static void putContacts(GArray<Member> contacts, GValue value, boolean anySpoofEquivalent) {
        // Digest each individual contact, one-by-one.
        int length = contacts.length();
        for (int i = 0; i < length; i++) {
            // Extract the contact details.
            Member member = contacts.at(i);

            // Skip ignored members.
            if (member.isHidden()) {
                continue;
            }

            // Require an associated ticket; unless the flag is set,
            // only add it if it's still active.
            Ticket ticket = member.getLatestTicket();
            // Members without a ticket are always skipped. Inactive tickets are included only when
            // the flag is set.
            if ((null != ticket) && ((anySpoofEquivalent) || (ticket.isActive()))) {
                // Allocate space to store the individual contact.
                GValue nested = GFactory.createIntValue(2);
                // The avatar is never written from the list path, because this call passes false.
                putContact(member, nested, false);
                value.append(nested);
            }
        }
    }

    public static void putContact(Member member, GValue value, boolean internalEquivalent) {
        // Store the member identifier.
        String id = member.getId();
        if (!Helpers.isEmpty(id)) {
            value.put(Helpers.staticString("id"), id);
        }

        // Store the member name.
        String name = member.getNickname();
        if (!Helpers.isEmpty(name)) {
            value.put(Helpers.staticString("name"), name);
        }

        // Store the member avatar (if any), if requested.
        if (internalEquivalent) {
            // The member must have an avatar object here, because its drawable is dereferenced
            // without a null check.
            String avatar = ImageCodec.encodeImage(member.getAvatar().getDrawable());
            if (null != avatar) {
                GValue avatarValue = GFactory.createIntValue(2);
                ImageCodec.putImage(avatar, avatarValue);
                value.putValue(Helpers.staticString("avatar"), avatarValue);
            }
        }

        // We store a single ticket within the member record to allow
        // communication of ticket information (like destination).
        Ticket ticket = member.getLatestTicket();
        if (null != ticket) {
            GValue tickets = GFactory.createIntValue(1);
            GValue ticketValue = GFactory.createIntValue(2);
            // The ticket summary is always written with the flag on, so active tickets carry their
            // state, times and invite view data.
            TicketCodec.putTicketSummary(ticket, ticketValue, true);
            tickets.append(ticketValue);
            value.putValue(Helpers.staticString("tickets"), tickets);
        }
    }

    public static void readContacts(GVector<Member> contacts, GValue value) {
        // Abort if there are no contacts to read.
        if (null == value) {
            // A null value adds nothing and leaves the vector as it was.
            return;
        }

        // Unpack each individual contact, one-by-one.
        int length = value.size();
        for (int i = 0; i < length; i++) {
            // Extract the contact details and store the corresponding object.
            GValue contactValue = value.getObjectAt(i);
            ShareGroup state = ObjectFactory.createStateTracker();
            readContact(state, contactValue);
            contacts.addElement(state);
        }
    }

    public static void readContact(ShareGroup group, GValue value) {
        // Store the group identifier for later reference.
        group.setGroupId(value.getString(Helpers.staticString("id")));

        // Store the group name for later reference.
        group.setGroupName(value.getString(Helpers.staticString("name")));

        // Store all tickets.
        GValue tickets = value.getObject(Helpers.staticString("tickets"));
        if (null != tickets) {
            // Walk through each ticket in the ticket list.
            int ticketCount = tickets.size();
            for (int i = 0; i < ticketCount; i++) {
                GValue ticketValue = tickets.getObjectAt(i);
                TicketInternal ticket = ObjectFactory.createFlag(true);
                // Validation errors are ignored, so a ticket that failed part-way is still added
                // to the group.
                TicketCodec.readTicketFields(ticket, ticketValue);
                group.addTicket(ticket);
            }
        }

        // Store the group avatar (if any).
        GValue avatar = value.getObject(Helpers.staticString("avatar"));
        if (null != avatar) {
            GDrawable bitmapDrawable = ImageCodec.decodeImage(avatar.getString(Helpers.staticString("data")));
            if (null != bitmapDrawable) {
                // Ensure cast to correct subclass.
                AccountTicket groupImage = (AccountTicket)group.getAvatar();
                groupImage.setImage(bitmapDrawable);
                // State 2 is set together with the decoded drawable, and only when decoding
                // succeeded.
                groupImage.setState(2);
            }
        }
    }
}

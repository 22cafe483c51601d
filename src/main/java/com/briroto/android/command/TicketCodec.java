package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.net.AppContext;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Units;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.DataNode;
import com.briroto.android.net.IdUtil;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.PlaceItem;
import com.briroto.android.net.TicketEntry;
import com.briroto.android.net.TicketInternal;

/**
 * Converts tickets, invites and places to and from value nodes. The read methods return an error
 * message string, or null on success.
 */
class TicketCodec {
    public static void putTickets(GArray<Ticket> tickets, GValue value) {
        putTicketList(tickets, value, true, false);
    }

    public static void putTicketList(GArray<Ticket> tickets, GValue value, boolean outgoing, boolean anySpoofEquivalent) {
        int length = tickets.length();
        for (int i = 0; i < length; i++) {
            Ticket ticket = tickets.at(i);
            // Outgoing lists include every ticket. Otherwise only active tickets are written.
            if ((outgoing) || (ticket.isActive())) {
                GValue nested = GFactory.createIntValue(2);
                putTicketSummary(ticket, nested, anySpoofEquivalent);
                value.append(nested);
            }
        }
    }

    public static void putTicket(Ticket ticket, GValue value) {
        putTicketSummary(ticket, value, false);
    }

    public static void putTicketSummary(Ticket ticket, GValue value, boolean anySpoofEquivalent) {
        putTicketFields(ticket, value, anySpoofEquivalent, 0);
    }

    /**
     * An extendFor of 0 means no extension, so the extend_for key is omitted.
     */
    public static void putTicketFields(Ticket ticket, GValue value, boolean anySpoofEquivalent, long extendFor) {
        value.put(Helpers.staticString("duration"), ticket.getDuration());

        // Store the ticket name, if set.
        String name = ((TicketInternal)ticket).getName();
        if (!Helpers.isEmpty(name)) {
            value.put(Helpers.staticString("name"), name);
        }

        // Convey a custom message, if one was set.
        String message = ticket.getMessage();
        if (!Helpers.isEmpty(message)) {
            value.put(Helpers.staticString("message"), message);
        }

        // Convey a destination, if one was attached.
        GPlace destination = ticket.getDestination();
        if (destination != null) {
            GValue placeValue = new DataNode(2);
            putPlace(destination, placeValue);
            value.putValue(Helpers.staticString("destination"), placeValue);
        }

        // Identify which ticket this refers to.
        String id = ticket.getId();
        if (!Helpers.isEmpty(id)) {
            value.put(Helpers.staticString("id"), id);
        }

        // Specify if we want to re-activate the ticket.
        if (0 != extendFor) {
            value.put(Helpers.staticString("extend_for"), extendFor);
        }

        // Put each recipient, if any, on their own line.
        GArray invites = ticket.getInvites();
        int length = invites.length();
        if (length > 0) {
            // Allocate space to store the invites.
            GValue inviteListValue = new DataNode(1);
            for (int i = 0; i < length; i++) {
                Invite2 invite = (Invite2)invites.at(i);

                // Allocate space to store the individual invite.
                GValue inviteValue = new DataNode(2);
                putInviteFields(invite, inviteValue, anySpoofEquivalent);
                inviteListValue.append(inviteValue);
            }
            value.putValue(Helpers.staticString("invites"), inviteListValue);
        }

        // Include the active state details when requested.
        if ((anySpoofEquivalent) && (ticket.isActive())) {
            // This overwrites any id written above, using the raw ticket id even when it is empty.
            value.put(Helpers.staticString("state"), Helpers.staticString("active"));
            value.put(Helpers.staticString("id"), ticket.getId());
            value.put(Helpers.staticString("start_time"), ticket.getStartTime());
            value.put(Helpers.staticString("end_time"), ticket.getExpireTime());
        } else {
            // Tickets that are inactive, or written without the flag, are always reported as
            // expired.
            value.put(Helpers.staticString("state"), Helpers.staticString("expired"));
        }

        String source = ((TicketInternal)ticket).getSource();
        if (null != source) {
            value.put(Helpers.staticString("source"), source);
        }

        String accessCode = ((TicketInternal)ticket).getAccessCode();
        if (null != accessCode) {
            value.put(Helpers.staticString("code"), accessCode);
        }
    }

    public static void putInvite(Invite2 invite, GValue value) {
        putInviteFields(invite, value, false);
    }

    public static void putInviteFields(Invite2 invite, GValue value, boolean anySpoofEquivalent) {
        value.put(Helpers.staticString("type"), Units.typeName(invite.getType()));

        String title = invite.getTitle();
        if (!Helpers.isEmpty(title)) {
            value.put(Helpers.staticString("subtype"), title);
        }

        String name = invite.getName();
        if (!Helpers.isEmpty(name)) {
            value.put(Helpers.staticString("name"), name);
        }

        String address = invite.getAddress();
        if (!Helpers.isEmpty(address)) {
            value.put(Helpers.staticString("address"), address);
        }

        // Code, viewers, viewing and last_view are written only when the flag is set.
        if (anySpoofEquivalent) {
            String subtitle = invite.getSubtitle();
            if (!Helpers.isEmpty(subtitle)) {
                value.put(Helpers.staticString("code"), subtitle);
            }

            value.put(Helpers.staticString("viewers"), invite.getViewers());
            value.put(Helpers.staticString("viewing"), invite.getViewCount());
            value.put(Helpers.staticString("last_view"), invite.getLastViewTime());
        }
    }

    public static void putPlace(GPlace destination, GValue value) {
        value.put(Helpers.staticString("lat"), destination.getLatitude());
        value.put(Helpers.staticString("lon"), destination.getLongitude());

        String name = destination.getName();
        if (!Helpers.isEmpty(name)) {
            value.put(Helpers.staticString("name"), name);
        }
    }

    /**
     * A null value leaves the vector unchanged. Errors returned by readTicketFields are ignored,
     * so partly read tickets are still added.
     */
    public static void readTickets(GVector<Ticket> tickets, GValue value) {
        // Abort if there are no tickets to read.
        if (null == value) {
            return;
        }

        // Unpack the tickets one by one in a loop.
        int length = value.size();
        for (int i = 0; i < length; i++) {
            GValue ticketValue = value.getObjectAt(i);
            TicketInternal ticket = ObjectFactory.createFlag(false);
            readTicketFields(ticket, ticketValue);
            tickets.addElement(ticket);
        }
    }

    public static String readInvite(TicketEntry invite, GValue value) {
        // The type must be present; name and address are left out by the writer when empty.
        if (!value.hasNull(Helpers.staticString("type"))) {
            return ErrorMessages.getInvalidInviteError();
        }

        // Populate the ticket entry based on the overriding fields.
        invite.setType(Units.typeFromString(value.getString(Helpers.staticString("type"))));
        invite.setSubtype(value.getString(Helpers.staticString("subtype")));
        invite.setName(value.getString(Helpers.staticString("name")));
        invite.setAddress(value.getString(Helpers.staticString("address")));

        // Update the remaining fields if available.
        if (value.hasNull(Helpers.staticString("code"))) {
            invite.setCode(value.getString(Helpers.staticString("code")));
        }
        if (value.hasNull(Helpers.staticString("viewers"))) {
            invite.setViewers((int)value.getLong(Helpers.staticString("viewers")));
        }
        if (value.hasNull(Helpers.staticString("viewing"))) {
            invite.setViewerCount((int)value.getLong(Helpers.staticString("viewing")));
        }
        if (value.hasNull(Helpers.staticString("last_view"))) {
            invite.setLastViewTime(value.getLong(Helpers.staticString("last_view")));
        }

        return null;
    }

    public static String readPlace(PlaceItem place, GValue value) {
        // A place needs lat and lon, otherwise no field is set; the writer leaves out an empty name.
        if ((!value.hasNull(Helpers.staticString("lat"))) || (!value.hasNull(Helpers.staticString("lon")))) {
            return ErrorMessages.getInvalidDestinationError();
        }

        // Populate the place based on the overriding fields.
        place.setLatLng(value.getDouble(Helpers.staticString("lat")), value.getDouble(Helpers.staticString("lon")));
        place.setName(value.getString(Helpers.staticString("name")));
        return null;
    }

    public static String validateTicket(TicketInternal ticket, GValue value, AppContext session) {
        if (value.hasNull(Helpers.staticString("duration"))) {
            // Check that the duration has the expected type.
            GValue duration = value.getObject(Helpers.staticString("duration"));
            if (!duration.isNumber() && !duration.isLong()) {
                return ErrorMessages.getInvalidDurationError();
            }

            // Validate the desired duration bracket.
            if ((value.getDouble(Helpers.staticString("duration")) < 0) || (value.getDouble(Helpers.staticString("duration")) > session.getConfig().getMaxTicketLength())) {
                return ErrorMessages.getInvalidDurationError();
            }
        }

        return readTicketFields(ticket, value);
    }

    public static String readTicketFields(TicketInternal ticket, GValue value) {
        // The code field must either not be present, or refer to a valid ticket code.
        if (value.hasNull(Helpers.staticString("code"))) {
            // A code that parses to 0 is rejected.
            long totalID = IdUtil.parseId(value.getString(Helpers.staticString("code")));
            if (totalID == 0) {
                return ErrorMessages.getInvalidCodeError();
            }
        }

        // If a source is supplied, it must be supplied as a string.
        if (value.hasNull(Helpers.staticString("source"))) {
            if (!value.getObject(Helpers.staticString("source")).isString()) {
                return ErrorMessages.getInvalidSourceError();
            }
        }

        // If a message is supplied, it must be supplied as a string.
        if (value.hasNull(Helpers.staticString("message"))) {
            if (!value.getObject(Helpers.staticString("message")).isString()) {
                return ErrorMessages.getInvalidMessageError();
            }
        }

        // Extract whatever values we need from the JSON data.
        ticket.setName(value.getString(Helpers.staticString("name")));
        // The long value is truncated to int, so a duration outside the int range wraps.
        ticket.setDuration((int)(value.getLong(Helpers.staticString("duration"))));
        ticket.setMessage(value.getString(Helpers.staticString("message")));

        // Extract the destination, if any.
        GValue placeValue = value.getObject(Helpers.staticString("destination"));
        if (placeValue != null) {
            PlaceItem place = (PlaceItem)BrirotoFactory.createPlace(0.0, 0.0, null);
            // A destination that fails readPlace aborts the whole ticket read. Fields set before
            // this point stay on the ticket.
            if (null != readPlace(place, placeValue)) {
                return ErrorMessages.getInvalidDestinationError();
            }
            ticket.setDestination(place);
        }

        // Extract the list of individual invites, if any.
        GValue inviteListValue = value.getObject(Helpers.staticString("invites"));
        // A missing invites list is an error, reported after the state, id, time, source and code
        // fields are read.
        if (inviteListValue != null) {
            int inviteCount = inviteListValue.size();
            for (int j = 0; j < inviteCount; j++) {
                GValue inviteValue = inviteListValue.getObjectAt(j);

                TicketEntry inviteObject = (TicketEntry)BrirotoFactory.createInvite(6, null, null);
                if (null != readInvite(inviteObject, inviteValue)) {
                    return ErrorMessages.getInvalidInviteError();
                }

                ticket.addInvite(inviteObject);
            }
        }

        // putTicketFields writes the state as a string: "active" is state 16.
        ticket.hasFlag(Helpers.safeEquals(value.getString(Helpers.staticString("state")), Helpers.staticString("active")) ? 16 : (int)(value.getLong(Helpers.staticString("state"))));
        ticket.setAppId(value.getString(Helpers.staticString("id")));
        ticket.setStartTime(value.getLong(Helpers.staticString("start_time")));
        ticket.applyTimeOffset(value.getLong(Helpers.staticString("end_time")), true);
        ticket.setNote(value.getString(Helpers.staticString("source")));
        ticket.setAccessCode(value.getString(Helpers.staticString("code")));
        if (inviteListValue == null) {
            return ErrorMessages.getInvalidInvitesError();
        }

        return null;
    }
}

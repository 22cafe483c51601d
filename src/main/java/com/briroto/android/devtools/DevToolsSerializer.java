/*
 * Writes members, account settings, tickets, invites, places and locations into a GValue the
 * caller supplies, in one of two shapes chosen by note. With note false, each field is put by key
 * with its own type. With note true, each field is appended as two text entries, name then value,
 * which builds the flat name/value attribute list DevTools DOM nodes use; numbers are therefore
 * rendered with Helpers.toString or formatDecimal. String fields guarded by Helpers.isEmpty are
 * left out when empty. writeInviteTicket and writeInviteRequest combine writeUser and writeInvite
 * into nested objects, and full adds detail fields.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Units;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketInternal;

class DevToolsSerializer
{
    /**
     * Writes id, then name, each only when Helpers.isEmpty does not match it. A member that has
     * neither adds nothing, so the caller's object can stay empty.
     */
    public static void writeUser(Member member, GValue pairs, boolean note)
    {
        String id = member.getId();
        if (!Helpers.isEmpty(id))
        {
            if (note) {
                pairs.addNull(Helpers.key("id"));
                pairs.addNull(id);
            } else {
                pairs.put(Helpers.key("id"), id);
            }
        }
        String nick = member.getNickname();
        if (!Helpers.isEmpty(nick))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("name"));
                pairs.addNull(nick);
            }
            else
            {
                pairs.put(Helpers.key("name"), nick);
            }
        }
    }
    /**
     * Writes baseUrl and apiKey, the latter taken from getAppId, each only when non-empty.
     * isAccountSharingEnabled is written in every case.
     */
    public static void writeAccount(AppContext appContext, GValue pairs, boolean note)
    {
        String baseUrl = appContext.getBaseUrl();
        if (!Helpers.isEmpty(baseUrl))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("baseUrl"));
                pairs.addNull(baseUrl);
            }
            else
            {
                pairs.put(Helpers.key("baseUrl"), baseUrl);
            }
        }
        String apiKey = appContext.getAppId();
        if (!Helpers.isEmpty(apiKey))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("apiKey"));
                pairs.addNull(apiKey);
            }
            else
            {
                pairs.put(Helpers.key("apiKey"), apiKey);
            }
        }
        // The flag becomes a long 1 or 0, so both shapes carry a number: key mode stores 1, and
        // note mode stores Helpers.toString(1).
        long enabled = appContext.isSharing() ? 1 : 0;
        if (note)
        {
            pairs.addNull(Helpers.key("isAccountSharingEnabled"));
            pairs.addNull(Helpers.toString(enabled));
        }
        else
        {
            pairs.put(Helpers.key("isAccountSharingEnabled"), enabled);
        }
    }
    /**
     * duration is written in every case, while name and message are written only when non-empty.
     * The name is read through a cast to TicketInternal, so any other Ticket implementation throws
     * ClassCastException here.
     */
    public static void writeTicket(Ticket ticket, GValue pairs, boolean full, boolean note)
    {
        if (note)
        {
            pairs.addNull(Helpers.key("duration"));
            pairs.addNull(Helpers.toString(ticket.getDuration()));
        }
        else
        {
            pairs.put(Helpers.key("duration"), ticket.getDuration());
        }
        String name = ((TicketInternal)ticket).getName();
        if (!Helpers.isEmpty(name))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("name"));
                pairs.addNull(name);
            }
            else
            {
                pairs.put(Helpers.key("name"), name);
            }
        }
        String message = ticket.getMessage();
        if (!Helpers.isEmpty(message))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("message"));
                pairs.addNull(message);
            }
            else
            {
                pairs.put(Helpers.key("message"), message);
            }
        }
        // id, start_time and end_time are written only together with state active, and that branch
        // needs both full and ticket.isActive(). Every other case writes only state expired.
        if (full && ticket.isActive())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("state"));
                pairs.addNull(Helpers.key("active"));
                pairs.addNull(Helpers.key("id"));
                pairs.addNull(ticket.getId());
                pairs.addNull(Helpers.key("start_time"));
                pairs.addNull(Helpers.toString(ticket.getStartTime()));
                pairs.addNull(Helpers.key("end_time"));
                pairs.addNull(Helpers.toString(ticket.getExpireTime()));
            }
            else
            {
                pairs.put(Helpers.key("state"), Helpers.key("active"));
                pairs.put(Helpers.key("id"), ticket.getId());
                pairs.put(Helpers.key("start_time"), ticket.getStartTime());
                pairs.put(Helpers.key("end_time"), ticket.getExpireTime());
            }
        }
        else
        {
            if (note)
            {
                pairs.addNull(Helpers.key("state"));
                pairs.addNull(Helpers.key("expired"));
            }
            else
            {
                pairs.put(Helpers.key("state"), Helpers.key("expired"));
            }
        }
    }
    /**
     * type is always written, as the name Units.typeName gives for invite.getType(), and name and
     * address follow when non-empty. With full set, code (taken from getSubtitle and skipped when
     * empty) is added, and viewers and last_view are always added as longs.
     */
    public static void writeInvite(Invite2 invite, GValue pairs, boolean full, boolean note)
    {
        if (note)
        {
            pairs.addNull(Helpers.key("type"));
            pairs.addNull(Units.typeName(invite.getType()));
        }
        else
        {
            pairs.put(Helpers.key("type"), Units.typeName(invite.getType()));
        }
        String name = invite.getName();
        if (!Helpers.isEmpty(name))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("name"));
                pairs.addNull(name);
            }
            else
            {
                pairs.put(Helpers.key("name"), name);
            }
        }
        String address = invite.getAddress();
        if (!Helpers.isEmpty(address))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("address"));
                pairs.addNull(address);
            }
            else
            {
                pairs.put(Helpers.key("address"), address);
            }
        }
        if (full)
        {
            String code = invite.getSubtitle();
            if (!Helpers.isEmpty(code))
            {
                if (note)
                {
                    pairs.addNull(Helpers.key("code"));
                    pairs.addNull(code);
                }
                else
                {
                    pairs.put(Helpers.key("code"), code);
                }
            }
            long viewers = invite.getViewers();
            long last_view = invite.getLastViewTime();
            if (note)
            {
                pairs.addNull(Helpers.key("viewers"));
                pairs.addNull(Helpers.toString(viewers));
                pairs.addNull(Helpers.key("last_view"));
                pairs.addNull(Helpers.toString(last_view));
            }
            else
            {
                pairs.put(Helpers.key("viewers"), viewers);
                pairs.put(Helpers.key("last_view"), last_view);
            }
        }
    }
    /**
     * lat and lon are always written, in note mode as text with 6 decimals. For example, a
     * latitude of 52.5 becomes formatDecimal(52.5, 6). name and address follow only when
     * non-empty.
     */
    public static void writePlace(GPlace place, GValue pairs, boolean note)
    {
        if (note)
        {
            pairs.addNull(Helpers.key("lat"));
            pairs.addNull(Helpers.formatDecimal(place.getLatitude(), 6));
            pairs.addNull(Helpers.key("lon"));
            pairs.addNull(Helpers.formatDecimal(place.getLongitude(), 6));
        }
        else
        {
            pairs.put(Helpers.key("lat"), place.getLatitude());
            pairs.put(Helpers.key("lon"), place.getLongitude());
        }
        String name = place.getName();
        if (!Helpers.isEmpty(name))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("name"));
                pairs.addNull(name);
            }
            else
            {
                pairs.put(Helpers.key("name"), name);
            }
        }
        String address = place.getAddress();
        if (!Helpers.isEmpty(address))
        {
            if (note)
            {
                pairs.addNull(Helpers.key("address"));
                pairs.addNull(address);
            }
            else
            {
                pairs.put(Helpers.key("address"), address);
            }
        }
    }
    /**
     * Coordinates are written first, with 6 decimals in note mode. Altitude, bearing, speed and
     * both accuracies use 4 decimals, and time uses Helpers.toString.
     */
    public static void writeLocation(GLocation loc, GValue pairs, boolean note)
    {
        if (note)
        {
            pairs.addNull(Helpers.key("lat"));
            pairs.addNull(Helpers.formatDecimal(loc.getLatitude(), 6));
            pairs.addNull(Helpers.key("lon"));
            pairs.addNull(Helpers.formatDecimal(loc.getLongitude(), 6));
        }
        else
        {
            pairs.put(Helpers.key("lat"), loc.getLatitude());
            pairs.put(Helpers.key("lon"), loc.getLongitude());
        }
        if (loc.hasAccuracy())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("provider"));
                pairs.addNull(Helpers.toString(loc.getProvider()));
            }
            else
            {
                pairs.put(Helpers.key("provider"), loc.getProvider());
            }
        }
        // Each remaining field is guarded by its own has* check, so a location whose checks are
        // all false yields only lat and lon.
        if (loc.hasAltitude())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("altitude"));
                pairs.addNull(Helpers.formatDecimal(loc.getAltitude(), 4));
            }
            else
            {
                pairs.put(Helpers.key("altitude"), loc.getAltitude());
            }
        }
        if (loc.hasBearing())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("bearing"));
                pairs.addNull(Helpers.formatDecimal(loc.getBearing(), 4));
            }
            else
            {
                pairs.put(Helpers.key("bearing"), loc.getBearing());
            }
        }
        if (loc.hasSpeed())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("speed"));
                pairs.addNull(Helpers.formatDecimal(loc.getSpeed(), 4));
            }
            else
            {
                pairs.put(Helpers.key("speed"), loc.getSpeed());
            }
        }
        if (loc.hasHorizontalAccuracy())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("h_accuracy"));
                pairs.addNull(Helpers.formatDecimal(loc.getAccuracy(), 4));
            }
            else
            {
                pairs.put(Helpers.key("h_accuracy"), loc.getAccuracy());
            }
        }
        if (loc.hasVerticalAccuracy())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("v_accuracy"));
                pairs.addNull(Helpers.formatDecimal(loc.getVerticalAccuracy(), 4));
            }
            else
            {
                pairs.put(Helpers.key("v_accuracy"), loc.getVerticalAccuracy());
            }
        }
        if (loc.hasTime())
        {
            if (note)
            {
                pairs.addNull(Helpers.key("time"));
                pairs.addNull(Helpers.toString(loc.getTime()));
            }
            else
            {
                pairs.put(Helpers.key("time"), loc.getTime());
            }
        }
    }
    /**
     * Entries go in a fixed order: from, then invite when the code is non-null, then ticket in
     * every case. from is built by writeUser with the same note flag and attached as a nested
     * object, through addObject in note mode or putValue by key otherwise.
     */
    public static void writeInviteTicket(Invite invite, GValue pairs, boolean full, boolean note)
    {
        GValue from = GFactory.createIntValue(2);
        writeUser(invite.getMember(), from, note);
        if (note)
        {
            pairs.addNull(Helpers.key("from"));
            pairs.addObject(from);
        }
        else
        {
            pairs.putValue(Helpers.key("from"), from);
        }

        // The invite code is the ticket's (TicketInviteCommand reads it so). Only a null code is
        // skipped; an empty code still produces an invite entry.
        String invitee = invite.getTicket().getSubtitle();
        if (null != invitee)
        {
            GValue invite_obj = GFactory.createIntValue(2);
            // The code goes in by key in both modes, so in note mode only the outer entry is a
            // name/value pair.
            invite_obj.put(Helpers.key("code"), invitee);
            if (note)
            {
                pairs.addNull(Helpers.key("invite"));
                pairs.addObject(invite_obj);
            }
            else
            {
                pairs.putValue(Helpers.key("invite"), invite_obj);
            }
        }

        // The ticket entry holds the invite the message arrived by, written by writeInvite with the
        // same full and note flags; an invite opened by its code (decodeInvite) has none: it stays empty.
        GValue ticket = GFactory.createIntValue(2);
        if (null != invite.getInvite()) writeInvite(invite.getInvite(), ticket, full, note);
        if (note)
        {
            pairs.addNull(Helpers.key("ticket"));
            pairs.addObject(ticket);
        }
        else
        {
            pairs.putValue(Helpers.key("ticket"), ticket);
        }
    }
    /**
     * Has the same layout as writeInviteTicket, but the invite detail sits under request rather
     * than ticket. In note mode the invite object is itself a name/value list.
     */
    public static void writeInviteRequest(Invite invite, GValue pairs, boolean full, boolean note)
    {
        GValue from = GFactory.createIntValue(2);
        writeUser(invite.getMember(), from, note);
        if (note)
        {
            pairs.addNull(Helpers.key("from"));
            pairs.addObject(from);
        }
        else
        {
            pairs.putValue(Helpers.key("from"), from);
        }

        // The request's code is the ticket's access code, as RequestInviteCommand reads it.
        String invitee = ((TicketInternal) invite.getTicket()).getAccessCode();
        if (null != invitee)
        {
            GValue invite_obj = GFactory.createIntValue(2);
            if (note)
            {
                invite_obj.addNull(Helpers.key("code"));
                invite_obj.addNull(invitee);

                pairs.addNull(Helpers.key("invite"));
                pairs.addObject(invite_obj);
            }
            else
            {
                invite_obj.put(Helpers.key("code"), invitee);

                pairs.putValue(Helpers.key("invite"), invite_obj);
            }
        }

        // The request object is attached even when getInvite() is null, so request is always
        // present, though it may be empty.
        GValue ticket = GFactory.createIntValue(2);
        if (null != invite.getInvite()) writeInvite(invite.getInvite(), ticket, full, note);
        if (note)
        {
            pairs.addNull(Helpers.key("request"));
            pairs.addObject(ticket);
        }
        else
        {
            pairs.putValue(Helpers.key("request"), ticket);
        }
    }
}

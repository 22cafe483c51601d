// Stand-in for the tickets part of the API server (a module of ApiStubServer): keeps the tickets,
// their events, invites and uploaded locations in memory, and the location requests, and answers
// from them. Ticket ids and invite codes are base-32 codes as the SDK reads them (IdUtil): a
// ticket's number is its code; an invite's code holds the ticket number in its low 31 bits and
// the invite's index above them. A ticket creation longer than the server's maximum is refused.
// The server tells a ticket's owner, end time and visibility as events of its own (pid 0) among the
// properties, and, when it has the users part, the owner's name and avatar as that part holds them.
// The account's tickets made on another device (the login's device=) are listed as its siblings.
package com.briroto.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TicketsApi implements ApiStubServer.Module
{
    private static final String DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    /** A ticket as posted: its events (properties), invites and the locations uploaded for it. */
    public static final class Ticket
    {
        public String id, account, owner, provider, device;
        public long number, startTime, endTime;
        public boolean deleted;
        public String visibility;
        public final JSONArray properties = new JSONArray();
        public final List<Invite> invites = new ArrayList<>();
        /** Absolute points [t, latE6, lngE6, speed, bearing, ...] decoded from the uploads' deltas. */
        public final List<long[]> locations = new ArrayList<>();
    }

    /** An invite of a ticket, or a location request (type ticket_request). */
    public static final class Invite
    {
        public String code, kind, type, send, address, name, text, status, request, from;
        public Ticket ticket;
        public JSONObject body;
        public long created;
        public int viewers, viewing;
        public boolean deleted;
    }

    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    public final Map<String, Invite> invites = new LinkedHashMap<>();
    /** The location profile that append_location hands the device as loc_profile (none by default), as LocationProfile reads it. */
    public JSONObject locationProfile;
    public long maxDuration = 14400000L;
    /** The users part of the server, when it has one (ApiStubServer.add sets it): it names an invite's inviter. */
    UsersApi users;
    private long nextNumber = 1000;

    public synchronized Ticket getTicket(String id) { return tickets.get(id); }

    public synchronized Invite getInvite(String code) { return invites.get(code); }

    @Override
    public synchronized JSONObject handle(String method, String path, Map<String, String> query, String body, String account)
        throws JSONException
    {
        String[] p = path.split("/");
        long now = System.currentTimeMillis();
        if ("users/self/create_ticket".equals(path))
        {
            long duration = Long.parseLong(query.getOrDefault("duration", "0"));
            if (duration <= 0 || duration > maxDuration)
            {
                return failure("invalid_argument", "duration");
            }
            Ticket t = new Ticket();
            t.number = nextNumber++;
            t.id = code(t.number);
            t.account = t.owner = account;
            t.device = ApiStubServer.device();
            t.startTime = now;
            t.endTime = now + duration;
            serverEvent(t.properties, "owner", account);
            serverEvent(t.properties, "end_time", t.endTime);
            tickets.put(t.id, t);
            return ok(ticketJson(t, true));
        }
        if ("users/self/tickets".equals(path))
        {
            JSONArray list = new JSONArray();
            long minEnd = Long.parseLong(query.getOrDefault("min_end_time", "0"));
            for (Ticket t : tickets.values())
            {
                if (!t.deleted && account.equals(t.owner) && t.endTime >= minEnd
                    && (!"active".equals(query.get("state")) || t.endTime > now))
                {
                    // a ticket the account made on another device is its sibling
                    list.put(ticketJson(t, "true".equals(query.get("invites")))
                             .put("sibling", account.equals(t.account) && !java.util.Objects.equals(t.device, ApiStubServer.device())));
                }
            }
            return ok(new JSONObject().put("tickets", list));
        }
        if ("users/self/invites".equals(path))
        {
            return ok(views(account, Long.parseLong(query.getOrDefault("since", "0"))));
        }
        if ("users/self/create_request".equals(path))
        {
            Invite i = newInvite(null, "ticket_request", query, body, account);
            return ok(inviteJson(i));
        }
        if ("tickets/append_data".equals(path))
        {
            JSONArray events = new JSONArray(body);
            for (String id : query.getOrDefault("ids", "").split(","))
            {
                Ticket t = tickets.get(id);
                if (t == null || t.deleted) return failure("invalid_argument", "ids");
                for (int i = 0; i < events.length(); i++) t.properties.put(events.get(i));
            }
            return ok(new JSONObject());
        }
        if ("tickets/append_location".equals(path))
        {
            List<Ticket> to = new ArrayList<>();
            String ids = query.get("ids");
            for (Ticket t : tickets.values())
            {
                boolean named = (ids == null) ? (account.equals(t.owner) && t.endTime > now)
                                              : ("," + ids + ",").contains("," + t.id + ",");
                if (named && !t.deleted) to.add(t);
            }
            List<long[]> points = decode(new JSONArray(body));
            for (Ticket t : to) t.locations.addAll(points);
            return ok(views(account, Long.parseLong(query.getOrDefault("since", "0"))).putOpt("loc_profile", locationProfile));
        }
        if (p.length >= 2 && "tickets".equals(p[0]) && p[1].chars().allMatch(c -> DIGITS.indexOf(c) >= 0))
        {
            Ticket t = tickets.get(p[1]);
            if (t == null || t.deleted) return failure("invalid_argument", "ticket");
            String op = (p.length > 2) ? p[2] : "";
            switch (op)
            {
            case "":
                return ok(ticketJson(t, true));
            case "create_invite":
                return ok(inviteJson(newInvite(t, "ticket_invite", query, body, account)));
            case "update":
                long duration = Long.parseLong(query.getOrDefault("duration", "0"));
                if (duration <= 0 || duration > maxDuration) return failure("invalid_argument", "duration");
                t.endTime = now + duration;
                serverEvent(t.properties, "end_time", t.endTime);
                return ok(new JSONObject().put("start_time", t.startTime).put("end_time", t.endTime));
            case "expire":
                if (t.endTime <= now) return failure("incorrect_state", "expired");
                t.endTime = now;
                serverEvent(t.properties, "end_time", t.endTime);
                return ok(new JSONObject().put("end_time", t.endTime));
            case "delete":
                t.deleted = true;
                return ok(new JSONObject());
            case "set_visibility":
                t.visibility = query.get("location");
                serverEvent(t.properties, "visibility", new JSONObject().put("location", t.visibility).put("context", query.get("context")));
                return ok(new JSONObject());
            case "set_ownership":
                t.provider = new JSONObject(body).optString("provider");
                return ok(ticketJson(t, true));
            case "take_ownership":
                t.owner = account;
                serverEvent(t.properties, "owner", account);
                return ok(ticketJson(t, true));
            default:
                return null;
            }
        }
        if (p.length >= 2 && "invites".equals(p[0]))
        {
            Invite i = invites.get(p[1]);
            if (i == null || i.deleted) return null;
            String op = (p.length > 2) ? p[2] : "";
            switch (op)
            {
            case "":
            case "properties":
                return ok(decodeJson(i));
            case "delete":
                i.deleted = true;
                return ok(new JSONObject());
            case "update":
                if (query.containsKey("status")) i.status = query.get("status");
                return ok(new JSONObject());
            default:
                return null;
            }
        }
        return null;
    }

    /** Adds an event of the server's own (pid 0) to a ticket's properties, as the owner and end time are told. */
    private static void serverEvent(JSONArray properties, String name, Object value) throws JSONException
    {
        properties.put(new JSONObject().put("t", System.currentTimeMillis()).put("pid", 0).put("n", name).put("v", value));
    }

    private Invite newInvite(Ticket t, String kind, Map<String, String> query, String body, String account) throws JSONException
    {
        Invite i = new Invite();
        i.ticket = t;
        i.kind = kind;
        i.type = query.get("type");
        i.send = query.get("send");
        i.address = query.get("address");
        i.name = query.get("name");
        i.text = query.get("text");
        i.request = query.get("request_id");
        i.from = account;
        i.body = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        i.status = "server".equals(i.send) ? "sent" : "client";
        i.created = System.currentTimeMillis();
        long number = (t != null) ? t.number : nextNumber++;
        int index = (t != null) ? t.invites.size() + 1 : 1;
        i.code = code(((long) index << 31) | number);
        if (t != null) t.invites.add(i);
        invites.put(i.code, i);
        return i;
    }

    private JSONObject inviteJson(Invite i) throws JSONException
    {
        JSONObject o = new JSONObject().put("id", i.code).put("status", i.status)
            .put("url", "http://share.example.com/" + i.code).put("created", i.created)
            .put("text", (i.text != null ? i.text + " " : "") + "http://share.example.com/" + i.code)
            .put("viewers", i.viewers);
        JSONObject recipient = new JSONObject().put("type", i.type);
        if (i.address != null) recipient.put("address", i.address);
        if (i.name != null) recipient.put("name", i.name);
        return o.put("recipient", recipient);
    }

    private JSONObject ticketJson(Ticket t, boolean withInvites) throws JSONException
    {
        JSONObject o = new JSONObject().put("id", t.id).put("start_time", t.startTime).put("end_time", t.endTime)
            .put("properties", properties(t));
        if (withInvites)
        {
            JSONArray list = new JSONArray();
            for (Invite i : t.invites) if (!i.deleted) list.put(inviteJson(i));
            o.put("invites", list);
        }
        return o;
    }

    /** What invites/{code} answers: the invite's ticket with its events and trail, or the request. */
    private JSONObject decodeJson(Invite i) throws JSONException
    {
        JSONObject o = new JSONObject().put("type", i.kind)
            .put("inviter", (users != null) ? users.inviter(owner(i)) : new JSONObject().put("id", owner(i)));
        if (i.ticket == null)
        {
            return o.put("request", new JSONObject().put("duration", i.body.optLong("duration")).put("message", i.body.optString("message")));
        }
        Ticket t = i.ticket;
        JSONArray trail = new JSONArray();
        long[] last = new long[3];
        for (long[] l : t.locations)
        {
            trail.put(new JSONArray().put(l[0] - last[0]).put(l[1] - last[1]).put(l[2] - last[2]));
            last = l;
        }
        return o.put("id", t.id).put("start_time", t.startTime).put("end_time", t.endTime)
            .put("properties", properties(t)).put("location", trail);
    }

    /** A copy of the ticket's events, with its owner's name and avatar from the users part. */
    private JSONArray properties(Ticket t) throws JSONException
    {
        JSONArray properties = new JSONArray(t.properties.toString());
        JSONObject owner = (users != null) ? users.inviter(t.owner) : new JSONObject();
        for (String name : new String[] { "name", "avatar" })
        {
            if (owner.has(name)) serverEvent(properties, name, owner.get(name));
        }
        return properties;
    }

    private String owner(Invite i)
    {
        return (i.ticket != null) ? i.ticket.owner : i.from;
    }

    /** Views of the account's invites, as users/self/invites and append_location answer them. */
    private JSONObject views(String account, long since) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (Invite i : invites.values())
        {
            if (i.ticket != null && account.equals(i.ticket.owner) && !i.deleted)
            {
                list.put(new JSONObject().put("id", i.code).put("ticket_id", i.ticket.id).put("viewers", i.viewers)
                         .put("viewing", i.viewing));
            }
        }
        return new JSONObject().put("invites", list).put("last_refresh", System.currentTimeMillis());
    }

    /** Points of an append_location body: each slot a delta from the last sent value, null = absent. */
    static List<long[]> decode(JSONArray body) throws JSONException
    {
        List<long[]> points = new ArrayList<>();
        Long[] base = new Long[8];
        java.util.Arrays.fill(base, 0L);
        for (int i = 0; i < body.length(); i++)
        {
            JSONArray point = body.getJSONArray(i);
            long[] abs = new long[8];
            for (int j = 0; j < 8; j++)
            {
                Long value = (j < point.length() && !point.isNull(j)) ? point.getLong(j) : null;
                base[j] = (value == null) ? null : (base[j] == null ? value : base[j] + value);
                abs[j] = (base[j] == null) ? Long.MIN_VALUE : base[j];
            }
            points.add(abs);
        }
        return points;
    }

    static String code(long number)
    {
        StringBuilder sb = new StringBuilder();
        for (; number != 0; number >>>= 5) sb.insert(0, DIGITS.charAt((int) (number & 31)));
        while (sb.length() < 4) sb.insert(0, '0');
        return sb.toString();
    }

    private static JSONObject ok(JSONObject response) throws JSONException
    {
        return ApiStubServer.envelope("ok", response);
    }

    private static JSONObject failure(String error, String detail) throws JSONException
    {
        return ApiStubServer.envelope("failure", new JSONObject().put("error", error).put("error_detail", detail));
    }
}

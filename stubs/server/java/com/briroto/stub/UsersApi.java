// Users, avatars, linked accounts and groups of the stub API server, kept in memory: a user's name and
// avatar are what was posted to users/self/update and users/self/upload_avatar; a message posted to a
// user is kept as the push it would get; linked accounts are what was linked (a token linked to
// another account is refused unless forced, another token of a linked type mismatches); groups hold
// the members that created or joined them and the events these made. A member's invite link to a
// group (inviteCode) decodes at invites/{code} as a group invite and lets others join; create_invite
// records the address it was sent to and answers with that link. A public group is also found by its
// name and anyone can read it. The avatar URL that upload_avatar gives answers the image posted.
package com.briroto.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsersApi implements ApiStubServer.Binary
{
    /** A user as the server holds it. */
    public static final class User
    {
        public String name, avatar;
        public int avatarBytes;
        public byte[] image;
        public final long created = System.currentTimeMillis();
        /** Messages posted to the user, each as the push {"type":"n_data_value","id":sender,"data":body} it gets. */
        public final List<JSONObject> messages = new ArrayList<>();
        public final Map<String, JSONObject> linked = new LinkedHashMap<>();
    }

    /** A group: its name, members (id → the member's invite) and the events that changed it. */
    public static final class Group
    {
        public String name;
        public boolean open;
        public final Map<String, String> members = new LinkedHashMap<>();
        public final List<JSONObject> events = new ArrayList<>();
        /** Invites made with create_invite: address → code. */
        public final Map<String, String> invites = new LinkedHashMap<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();

    public synchronized User user(String id)
    {
        return users.computeIfAbsent(id, k -> new User());
    }

    public synchronized Group group(String id) { return groups.get(id); }

    /** A user as an invite names its inviter: the id, and the name and avatar the user set. */
    public synchronized JSONObject inviter(String id) throws JSONException
    {
        User u = users.containsKey(id) ? users.get(id) : new User();
        return new JSONObject().put("id", id).putOpt("name", u.name).putOpt("avatar", u.avatar);
    }

    /** The invite link a group member hands out: the group and member numbers in one base-32 code. */
    public static String inviteCode(String group, String member)
    {
        return code((1L << 45) | (Long.parseLong(group) << 24) | Long.parseLong(member));
    }

    /** A member's own invite in the group (where the member's location would be seen). */
    private static String memberInvite(String group, String member)
    {
        return code((1L << 44) | (Long.parseLong(group) << 24) | Long.parseLong(member));
    }

    /** A number as a base-32 code, in the alphabet the SDK reads codes with. */
    private static String code(long number)
    {
        StringBuilder sb = new StringBuilder();
        for (; number != 0; number >>>= 5) sb.insert(0, "0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt((int) (number & 31)));
        return sb.toString();
    }

    /** A user's avatar image at the URL upload_avatar gave it. */
    @Override
    public synchronized ApiStubServer.Media media(String method, String path, Map<String, String> query, String account)
    {
        for (User u : users.values())
        {
            if (path.equals(u.avatar)) return new ApiStubServer.Media("image/jpeg", u.image);
        }
        return null;
    }

    @Override
    public synchronized JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException
    {
        JSONObject reply = answer(path, query, body, account);
        return (reply == null || reply.has("result")) ? reply : ApiStubServer.envelope("ok", reply);
    }

    private JSONObject answer(String path, Map<String, String> query, String body, String account) throws JSONException
    {
        String[] p = path.split("/");
        if (p.length < 2) return null;
        if ("users".equals(p[0]))
        {
            String id = "self".equals(p[1]) ? account : p[1];
            if (p.length == 2)
            {
                if (!users.containsKey(id)) return failure("invalid_argument");
                User u = users.get(id);
                return ok().put("id", id).put("name", u.name).put("avatar", u.avatar).put("account_created", u.created);
            }
            User u = user(id);
            switch (p[2])
            {
            case "update":
                u.name = query.get("name");
                return ok();
            case "upload_avatar":
                u.avatarBytes = body.length();
                u.image = body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                u.avatar = "http://avatars.example.com/" + id + "/" + Integer.toHexString(body.hashCode()) + ".jpg";
                return ok().put("type", "user").put("avatar", u.avatar);
            case "post_message":
                u.messages.add(new JSONObject().put("type", "n_data_value").put("id", account).put("data", new JSONObject(body)));
                return ok();
            case "linked_accounts":
                return linkedAccounts(p, query, body, account);
            case "create_group":
            {
                String gid = Integer.toString(500 + groups.size() + 1);
                Group g = new Group();
                g.name = query.get("name");
                g.open = "true".equals(query.get("public"));
                g.members.put(account, memberInvite(gid, account));
                groups.put(gid, g);
                return ok().put("id", gid);
            }
            case "groups":
            {
                JSONArray ids = new JSONArray();
                for (Map.Entry<String, Group> e : groups.entrySet())
                {
                    if (e.getValue().members.containsKey(account)) ids.put(e.getKey());
                }
                return ok().put("ids", ids);
            }
            default:
                return null;
            }
        }
        if ("groups".equals(p[0]))
        {
            return groups(p, query, account);
        }
        if ("invites".equals(p[0]) && p.length == 2)
        {
            // a group member's invite; other codes are the tickets' part
            for (Map.Entry<String, Group> g : groups.entrySet())
            {
                for (String m : g.getValue().members.keySet())
                {
                    if (inviteCode(g.getKey(), m).equals(p[1]))
                    {
                        return ok().put("type", "group_invite").put("group", g.getKey())
                            .put("inviter", new JSONObject().put("id", m).put("name", user(m).name));
                    }
                }
            }
        }
        return null;
    }

    private JSONObject linkedAccounts(String[] p, Map<String, String> query, String body, String account) throws JSONException
    {
        Map<String, JSONObject> linked = user(account).linked;
        if (p.length == 3)
        {
            JSONArray items = new JSONArray();
            for (JSONObject a : linked.values()) items.put(a);
            return ok().put("items", items);
        }
        String type = p[3];
        switch (p[4])
        {
        case "link":
        {
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String token = params.optString("token", params.optString("oauth_token", ""));
            if (token.isEmpty()) return failure("link_failed");
            String accountId = type + "-" + Integer.toHexString(token.hashCode());
            for (Map.Entry<String, User> e : users.entrySet())
            {
                JSONObject other = e.getValue().linked.get(type);
                if (!e.getKey().equals(account) && other != null && other.getString("id").equals(accountId)
                    && !"true".equals(query.get("force")))
                {
                    return failure("existing_link");
                }
            }
            JSONObject existing = linked.get(type);
            if (existing != null && !existing.getString("id").equals(accountId)) return failure("link_mismatch");
            JSONObject a = new JSONObject().put("type", type).put("id", accountId)
                .put("username", params.optString("username", accountId)).put("displayname", params.optString("displayname", accountId))
                .put("auth_enabled", true).put("status", "ok");
            linked.put(type, a);
            return ok().put("account", a);
        }
        case "refresh":
            if (!linked.containsKey(type)) return failure("not_linked");
            return ok().put("account", linked.get(type));
        case "unlink":
            if (linked.remove(type) == null) return failure("not_linked");
            return ok();
        default:
            return null;
        }
    }

    private JSONObject groups(String[] p, Map<String, String> query, String account) throws JSONException
    {
        String id = p[1];
        for (Map.Entry<String, Group> e : groups.entrySet())
        {
            // a public group is also found by its name
            if (e.getValue().open && id.equals(e.getValue().name)) id = e.getKey();
        }
        Group g = groups.get(id);
        if (g == null) return failure("invalid_argument");
        String action = (p.length > 2) ? p[2] : "";
        switch (action)
        {
        case "join":
            if (!g.open && !isLink(id, g, query.get("invite"))) return failure("access_denied");
            g.members.put(account, memberInvite(id, account));
            g.events.add(new JSONObject().put("type", "join").put("member", account).put("invite", memberInvite(id, account)));
            return group(g);
        case "":
            if (!g.open && !g.members.containsKey(account)) return failure("access_denied");
            return group(g);
        case "create_invite":
        {
            // the inviter's link to the group, sent to the address
            String code = inviteCode(id, account);
            g.invites.put(query.get("address"), code);
            return ok().put("id", code).put("url", "http://share.example.com/" + code).put("created", System.currentTimeMillis())
                .put("text", "http://share.example.com/" + code).put("status", "server".equals(query.get("send")) ? "sent" : "client");
        }
        case "leave":
            g.members.remove(account);
            g.events.add(new JSONObject().put("type", "leave").put("member", account));
            return ok();
        case "events":
        {
            int next = Integer.parseInt(query.getOrDefault("next", "0"));
            JSONArray list = new JSONArray();
            for (int i = next; i < g.events.size(); i++) list.put(g.events.get(i));
            return ok().put("type", "events").put("next", g.events.size()).put("events", list);
        }
        case "member":
        {
            String m = p[3];
            if (!g.members.containsKey(m)) return failure("invalid_argument");
            return ok().put("invite", g.members.get(m));
        }
        default:
            return null;
        }
    }

    private static boolean isLink(String id, Group g, String code)
    {
        for (String m : g.members.keySet())
        {
            if (inviteCode(id, m).equals(code)) return true;
        }
        return false;
    }

    private JSONObject group(Group g) throws JSONException
    {
        JSONArray members = new JSONArray();
        for (Map.Entry<String, String> m : g.members.entrySet())
        {
            members.put(new JSONObject().put("id", m.getKey()).put("invite", m.getValue()));
        }
        return ok().put("name", g.name).put("public", g.open).put("events", g.events.size()).put("members", members);
    }

    private static JSONObject ok() { return new JSONObject(); }

    private static JSONObject failure(String error) throws JSONException
    {
        return ApiStubServer.envelope("failure", new JSONObject().put("error", error));
    }
}

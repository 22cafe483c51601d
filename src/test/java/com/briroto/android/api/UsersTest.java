package com.briroto.android.api;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.briroto.android.StubServerTest;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketStatus;
import com.briroto.stub.ApiStubServer;
import com.briroto.stub.TicketsApi;
import com.briroto.stub.UsersApi;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsersTest extends StubServerTest
{
    private UsersApi users;

    @Before
    public void addModule()
    {
        // TicketsApi first: a code it doesn't hold goes on to UsersApi
        server.add(new TicketsApi());
        users = server.add(new UsersApi());
    }

    private String account()
    {
        String id = null;
        for (ApiStubServer.Call c : server.getCalls())
        {
            if (c.path.startsWith("account/login")) id = c.path.replaceAll(".*[?&]id=([^&]*).*", "$1");
        }
        return id;
    }


    /** Signs in another account; returns {id, token}. */
    public static String[] otherDevice() throws Exception
    {
        JSONObject created = call(null, "account/create?api_key=test-key", "");
        JSONObject login = call(null, "account/login?api_key=test-key&id=" + created.getString("id") + "&password="
                                + created.getString("password") + "&device=other", "");
        return new String[] { created.getString("id"), login.getString("access_token") };
    }

    @Test
    public void userMetThroughAMessageAndAnInviteIsFetchedTrackedAndAnswered() throws Exception
    {
        Session session = signIn();
        String me = account();
        String[] bob = otherDevice();
        call(bob[1], "users/self/update?name=Bob", "");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(12, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        HttpURLConnection upload = (HttpURLConnection) new URL("http://api.example.com/v2/users/self/upload_avatar").openConnection();
        upload.setRequestProperty("Authorization", "Bearer " + bob[1]);
        upload.setRequestProperty("Content-Type", "image/jpeg");
        upload.setDoOutput(true);
        upload.getOutputStream().write(jpeg.toByteArray());
        upload.getInputStream().close();
        call(bob[1], "users/" + me + "/post_message", "{\"t\":1000,\"pid\":42,\"n\":\"note\",\"v\":{\"text\":\"hi\"}}");
        JSONObject created = call(bob[1], "users/self/create_ticket?properties=true&duration=3600000", "");
        String ticket = created.getString("id");
        String code = call(bob[1], "tickets/" + ticket + "/create_invite?type=link&send=client", "{}").getString("id");
        // the ticket's owner and end events (pid 0), which the stub's tickets don't add themselves
        long end = created.getLong("end_time");
        call(bob[1], "tickets/append_data?ids=" + ticket, "[{\"t\":1000,\"pid\":0,\"n\":\"owner\",\"v\":\"" + bob[0]
             + "\"},{\"t\":1000,\"pid\":0,\"n\":\"end_time\",\"v\":" + end + "}]");

        List<Object> extras = new ArrayList<>();
        session.addListener((sender, event, id, extra) -> { if (event == 65538 && id == 4096) extras.add(extra); });
        ((AppContext) session).handleRemoteNotification(users.user(me).messages.get(0).toString());
        Member member = ((com.briroto.android.net.ServiceAccess) extras.get(0)).getTicketSource();
        assertTrue(server.getCalls().toString(), waitUntil(() -> "Bob".equals(member.getNickname())));
        assertEquals(1, server.count("users/" + bob[0]));
        ImageSource avatar = member.getAvatar();
        assertEquals(users.user(bob[0]).avatar, avatar.getUrl());
        assertTrue(avatar.load());
        assertTrue(server.getCalls().toString(), waitUntil(() -> avatar.getState() == 2));
        assertEquals(12, ((com.briroto.android.ui.BitmapSource) avatar.getDrawable()).getBitmapDrawable().getBitmap().getWidth());
        assertEquals(1, server.count(avatar.getUrl()));

        assertNotNull(session.decodeInvite(code, 0));
        GroupSet set = session.getGroupSet();
        assertTrue(waitUntil(() -> set.getMemberById(bob[0]) == member && member.getTicket(code) != null));
        GValue answer = GFactory.createObjectValue();
        answer.put("text", "hello");
        assertTrue(((com.briroto.android.net.ShareGroup) member).matchesEvent(2000L, "note", answer));
        assertTrue(waitUntil(() -> users.user(bob[0]).messages.size() == 1));
        assertEquals("hello", users.user(bob[0]).messages.get(0).getJSONObject("data").getJSONObject("v").getString("text"));
        session.stop();

        Session next = start();
        assertTrue(waitFor(STARTED));
        Member kept = next.getGroupSet().getMemberById(bob[0]);
        assertEquals("Bob", kept.getNickname());
        next.setActive(true);
        int polls = server.count("invites/" + code);
        assertEquals(1, next.getGroupSet().startTracking(kept));
        assertTrue(waitUntil(() -> server.count("invites/" + code) > polls));
        // a sync that the server answers keeps the member and its ticket
        assertTrue(stepUntil(() -> server.count("invites/" + code) > polls + 1));
        assertSame(kept, next.getGroupSet().getMemberById(bob[0]));
        assertFalse(kept.getTicket(code).isCompleted());
        next.stop();

        Session third = start();
        assertTrue(waitFor(STARTED));
        Member still = third.getGroupSet().getMemberById(bob[0]);
        assertEquals("Bob", still.getNickname());
        // once the sharer deletes the invite, the next sync round takes the member out
        call(bob[1], "invites/" + code + "/delete", "");
        third.setActive(true);
        third.getGroupSet().startTracking(still);
        assertTrue(stepUntil(() -> third.getGroupSet().getMemberById(bob[0]) == null));
        third.stop();
    }

    @Test
    public void linkedAccountsLinkRefreshUnlinkAndRefusedLinks() throws Exception
    {
        String[] bob = otherDevice();
        call(bob[1], "users/self/linked_accounts/evernote/link", "{\"type\":\"evernote\",\"token\":\"ev-1\"}");
        Session session = signIn();
        AccountStore store = session.getAccountStore();
        List<String> changes = new ArrayList<>();
        store.addListener((sender, event, id, extra) -> changes.add(event + ":" + id));

        Participant2 token = store.addAccount("token", BrirotoFactory.createTokenParams("tok-1"));
        Participant2 oauth = store.addAccount("oauth", BrirotoFactory.createOAuthParams("ck", "cs", "ot", "ots"));
        Participant2 evernote = store.addAccount("evernote", BrirotoFactory.createEvernoteParams("ev-1"));
        assertTrue(changes.toString(), waitUntil(() -> token.getState() == 2 && oauth.getState() == 2 && evernote.getState() == 3));
        assertEquals(users.user(account()).linked.get("token").getString("id"), token.getId());
        assertEquals(6, evernote.getOwnerInfo().getType());
        assertEquals("existing_link", evernote.getOwnerInfo().getValue());

        store.addPendingAccount("evernote", BrirotoFactory.createEvernoteParams("ev-1"), true);
        assertSame(token, store.updateAccount("token", BrirotoFactory.createTokenParams("tok-1")));
        assertTrue(waitUntil(() -> store.findAccount("evernote") != null && store.findAccount("evernote").getState() == 2 && token.getState() == 2));
        assertEquals(1, server.count("users/self/linked_accounts/evernote/link?force=true"));
        assertEquals(1, server.count("users/self/linked_accounts/token/refresh"));

        assertSame(token, store.reauthorizeAccount("token"));
        assertTrue(waitUntil(() -> store.findAccount("token") == null));
        assertFalse(users.user(account()).linked.containsKey("token"));
        assertTrue(store.refresh());
        assertTrue(waitUntil(() -> server.count("users/self/linked_accounts") > 1 && store.getAccounts().length() == 2));
        session.stop();
    }

    @Test
    public void groupsAreCreatedJoinedPolledAndLeft() throws Exception
    {
        Session session = signIn();
        String me = account();
        GroupManager groups = session.getGroupManager();
        assertTrue(waitUntil(groups::isSynced));
        List<String> changes = new ArrayList<>();
        groups.addListener((sender, event, id, extra) -> changes.add(event + ":" + id));

        Group hikers = groups.createGroup("Hikers");
        assertTrue(changes.toString(), waitUntil(() -> hikers.getId() != null && hikers.getState() == 4));
        assertEquals("Hikers", users.group(hikers.getId()).name);
        String[] bob = otherDevice();
        call(bob[1], "groups/" + hikers.getId() + "/join?invite=" + UsersApi.inviteCode(hikers.getId(), me), "");
        List<String> groupChanges = new ArrayList<>();
        hikers.addListener((sender, event, id, extra) -> groupChanges.add(event + ":" + id));
        session.setActive(true);
        assertEquals(1, groups.retainGroup(hikers));
        TicketStatus poster = ((AppContext) session).getTicketStatus();
        assertTrue(waitUntil(() -> { poster.doPost(); return hikers.findMember(bob[0]) != null; }));
        // once the member's ticket is synced, its invite is asked for
        assertTrue(waitUntil(() -> { poster.doPost(); return server.count("groups/" + hikers.getId() + "/member/" + bob[0]) > 0; }));
        call(bob[1], "groups/" + hikers.getId() + "/leave", "");
        assertTrue(waitUntil(() -> { poster.doPost(); return hikers.findMember(bob[0]) == null; }));
        assertFalse(groupChanges.isEmpty());
        Invite2 invite = BrirotoFactory.createInvite(2, "Carol", "carol@example.com");
        assertTrue(hikers.addInvite(invite, "Join us"));
        assertTrue(waitUntil(() -> invite.getState() == 4));
        assertEquals("http://share.example.com/" + users.group(hikers.getId()).invites.get("carol@example.com"), invite.getUrl());

        call(bob[1], "users/self/create_group?public=true&name=open_mic", "");
        Group open = groups.getGroup("#open_mic");
        assertTrue(server.getCalls().toString(), waitUntil(() -> open.getState() == 4 && open.findMember(bob[0]) != null));

        String runners = call(bob[1], "users/self/create_group?public=false&name=Runners", "").getString("id");
        assertNotNull(session.decodeInvite("http://share.example.com/" + UsersApi.inviteCode(runners, bob[0]), 0));
        assertTrue(waitUntil(() -> groups.getPendingGroups().length() == 1 && groups.getPendingGroups().at(0).getState() == 3));
        Group joined = groups.getPendingGroups().at(0);
        assertTrue(groups.deleteGroup(joined));
        assertTrue(waitUntil(() -> joined.getState() == 4 && "Runners".equals(joined.getName())));
        assertNotNull(joined.findMember(bob[0]));
        assertTrue(users.group(runners).members.containsKey(me));

        joined.markClosed();
        assertTrue(waitUntil(() -> !users.group(runners).members.containsKey(me)));
        session.stop();

        Session next = start();
        assertTrue(waitUntil(() -> next.getGroupManager().isSynced() && next.getGroupManager().findGroup(hikers.getId()) != null));
        assertNull(next.getGroupManager().findGroup(runners));
        next.stop();
    }

    @Test
    public void profileNameAndAvatarAreSetAndKeptOverARestart()
    {
        Session session = signIn();
        assertTrue(server.getCalls().toString(), waitUntil(() -> session.getHistoryManager().isSynced()));
        Member self = session.getGroupSet().getSelf();
        assertTrue(self.setNickname("Ann"));
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertTrue(self.setAvatar(GFactory.createDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap))));
        assertTrue(server.getCalls().toString(), waitUntil(() -> "Ann".equals(users.user(account()).name) && users.user(account()).avatar != null));
        assertTrue(waitUntil(() -> users.user(account()).avatar.equals(self.getAvatar().getUrl())));
        assertEquals("Ann", self.getNickname());
        session.stop();

        Session next = start();
        assertTrue(waitFor(STARTED));
        assertEquals("Ann", next.getGroupSet().getSelf().getNickname());
        assertEquals(users.user(account()).avatar, next.getGroupSet().getSelf().getAvatar().getUrl());
        next.stop();
    }
}

package com.briroto.android.api;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import com.briroto.android.StubServerTest;
import com.briroto.android.core.GLocation;
import com.briroto.stub.TicketsApi;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TicketsTest.SmsParts.class)
public class TicketsTest extends StubServerTest
{
    /**
     * ShadowSmsManager, with texts divided into parts here: Robolectric has no SMS service to ask. The platform makes its
     * default SmsManager once, with the shadow of the test class that made it: this test makes its own.
     */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager
    {
        static SmsManager instance;

        @Implementation
        protected static SmsManager getDefault()
        {
            if (instance == null)
            {
                instance = ReflectionHelpers.callConstructor(SmsManager.class, ReflectionHelpers.ClassParameter.from(Context.class, null),
                    ReflectionHelpers.ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID));
            }
            return instance;
        }

        @Implementation
        protected ArrayList<String> divideMessage(String text)
        {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 153) parts.add(text.substring(i, Math.min(text.length(), i + 153)));
            return parts;
        }
    }

    private TicketsApi api;

    @Before
    public void addTickets()
    {
        api = server.add(new TicketsApi());
        SmsParts.instance = null;
    }

    /** Signs in, then hands a ticket with the given invites to the session, as a host app sends one. */
    private Ticket send(Session session, int duration, Invite2... invites)
    {
        Ticket ticket = BrirotoFactory.createTicket(duration, "On my way", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        for (Invite2 invite : invites) assertTrue(ticket.addInvite(invite));
        assertTrue(session.addTicket(ticket));
        return ticket;
    }

    @Test
    public void sentTicketBecomesActiveWithItsInvites() throws Exception
    {
        Session session = signIn();
        assertEquals("api.example.com/v2/", session.getBaseUrl());
        ((com.briroto.android.net.AppContext) session).setUserName("Ann@Example.com");
        Invite2 email = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        Invite2 sms = BrirotoFactory.createInvite(3, "Ann", "+15551234567");
        Invite2 chat = BrirotoFactory.createInvite(11, "kik", "Carl", "carl");
        Ticket ticket = send(session, 3600000, email, sms, chat);
        assertTrue(waitUntil(() -> email.getUrl() != null && sms.getState() == 2 && chat.getState() == 4));
        // The chat app gets the plain message and link.
        assertEquals(chat.getText(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        TicketsApi.Ticket stored = api.getTicket(ticket.getId());
        assertEquals(3, stored.invites.size());
        assertEquals("bob@example.com", stored.invites.get(0).address);
        assertEquals(stored.invites.get(0).code, email.getSubtitle());
        assertEquals(4, email.getState());
        assertEquals("client", stored.invites.get(1).send);
        assertEquals(3, server.getCalls().stream().filter(c -> c.path.contains("create_invite?") && c.path.contains("&brand=ann%40example.com")).count());
        ShadowSmsManager.TextMultipartParams text = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15551234567", text.getDestinationAddress());
        assertEquals(sms.getText(), String.join("", text.getParts()));
        assertTrue(sms.getText().contains(sms.getUrl()));
        text.getSentIntents().get(0).send(Activity.RESULT_OK);
        assertTrue(waitUntil(() -> sms.getState() == 4));
        assertTrue(ticket.isActive());
        assertTrue(events.toString(), seen("1:131072"));
        session.stop();
    }

    /** The properties the stub holds for a ticket under one name, in the order they came. */
    private List<Object> property(TicketsApi.Ticket stored, String name)
    {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < stored.properties.length(); i++)
        {
            JSONObject event = stored.properties.optJSONObject(i);
            if (name.equals(event.optString("n"))) values.add(event.opt("v"));
        }
        return values;
    }

    @Test
    public void activeTicketChangesReachTheServer()
    {
        Session session = signIn();
        Invite2 email = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        Ticket ticket = send(session, 600000, email);
        assertTrue(waitUntil(() -> email.getUrl() != null));
        TicketsApi.Ticket stored = api.getTicket(ticket.getId());

        long before = System.currentTimeMillis();
        assertTrue(ticket.modify(1200000, "Late", BrirotoFactory.createPlace(47.7, -122.4, "Work")));
        ticket.setStartEta(900000);
        Invite2 link = BrirotoFactory.createInvite(6, "Carl", "carl@example.com");
        assertTrue(ticket.addInvite(link));
        // The new duration runs from now, on the server as on the device.
        assertTrue(waitUntil(() -> stored.endTime >= before + 1200000 && property(stored, "eta").size() == 1
                             && link.getUrl() != null));
        // The app tells that it delivered the link itself.
        assertTrue(link.setSent(true));
        assertEquals("Late", property(stored, "message").get(1));
        assertEquals("Work", ((JSONObject) property(stored, "destination").get(1)).optString("name"));
        assertEquals(stored.endTime, ticket.getExpireTime());

        assertTrue(ticket.removeInvite(email));
        assertTrue(ticket.setVisibility("none", "map"));
        // set_ownership, with its JSON body, goes in the same batch as set_visibility.
        ticket.setGroup("other-session", com.briroto.android.core.GFactory.createLongValue(3));
        assertTrue(waitUntil(() -> stored.invites.get(0).deleted && "none".equals(stored.visibility) && "other-session".equals(stored.provider)));
        // The hidden ticket stays hidden after a full sync (the session tells the change with 1:524288).
        int changes = count("1:524288");
        assertTrue(ticket.requestRefresh());
        assertTrue(waitUntil(() -> count("1:524288") > changes));
        assertFalse(ticket.isVisible());
        assertTrue(ticket.clearDetails());
        assertTrue(waitUntil(() -> stored.endTime <= System.currentTimeMillis() && ticket.isCompleted()));
        assertEquals("sent", stored.invites.get(1).status);
        assertTrue(events.toString(), seen("1:524288"));
        session.stop();
    }

    @Test
    public void refusedTicketCreationIsReported()
    {
        Session session = signIn();
        Ticket ticket = send(session, 5 * 3600000, BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        ticket.addListener(recorder);
        assertTrue(events.toString(), waitFor("4:1048576"));
        assertNull(ticket.getId());
        assertTrue(api.tickets.isEmpty());
        session.stop();
    }

    private static Location fix(double lat, double lng)
    {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        return l;
    }


    @Test
    public void platformFixesAreUploadedForTheActiveTicket() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        api.locationProfile = new JSONObject().put("mode", "viewing").put("freq", 5);
        Session session = signIn();
        Ticket ticket = send(session, 600000, BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        assertTrue(waitUntil(() -> ticket.getId() != null));
        TicketsApi.Ticket stored = api.getTicket(ticket.getId());

        Location[] fed = { fix(47.620635, -122.349254), fix(47.620685, -122.349204), fix(47.620735, -122.349154) };
        for (Location l : fed)
        {
            // Fixes a few metres and a tenth of a second apart: the SDK drops fixes that imply a speed above 357 m/s.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(platform).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The upload comes with the next post period.
        assertTrue(stepUntil(() -> stored.locations.size() >= fed.length));
        assertEquals(fed.length, stored.locations.size());
        for (int i = 0; i < fed.length; i++)
        {
            long[] point = stored.locations.get(i);
            assertEquals(10, point[6]);
            assertEquals((long) (fed[i].getLatitude() * 1E6), point[1]);
            assertEquals((long) (fed[i].getLongitude() * 1E6), point[2]);
        }
        // The server's location profile, told with the upload's answer, takes the viewing slot.
        assertEquals(5, session.getLocationManager().getRequestFor(3).getTimeout());
        session.stop();
    }

    @Test
    public void nextStartRestoresTheActiveTickets()
    {
        Session first = signIn();
        Invite2 email = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        Ticket sent = send(first, 600000, email);
        assertTrue(waitUntil(() -> email.getUrl() != null));
        first.stop();
        events.clear();

        Session next = signIn();
        assertTrue(waitUntil(() -> next.getHistoryManager().getTicketById(sent.getId()) != null));
        Ticket restored = next.getHistoryManager().getTicketById(sent.getId());
        assertEquals(sent.getExpireTime(), restored.getExpireTime());
        assertEquals(email.getSubtitle(), restored.getInviteAt(2).getSubtitle());
        assertTrue(restored.isActive());
        next.stop();
    }

    @Test
    public void endedTicketsStayInTheHistoryOverARestart() throws Exception
    {
        signIn().stop();
        String token = call(null, server.getCalls().get(1).path, "").getString("access_token");
        long now = System.currentTimeMillis();
        String[] ended = new String[2];
        for (int i = 0; i < 2; i++)
        {
            ended[i] = call(token, "users/self/create_ticket?duration=3600000", "").getString("id");
            TicketsApi.Ticket t = api.getTicket(ended[i]);
            t.endTime = now - (5 + i) * 3600000L;
            t.properties.put(new JSONObject().put("t", now).put("pid", 0).put("n", "end_time").put("v", t.endTime));
        }
        Session first = BrirotoFactory.createSession(RuntimeEnvironment.getApplication(), "example.com", "test-key");
        first.setRestoreHistory(true);
        first.start();
        assertTrue(server.getCalls().toString(), waitUntil(() -> first.getHistoryManager().getTicketById(ended[1]) != null));
        first.stop();

        // The server no longer lists them: the next start has them from the stored history alone
        for (String id : ended) api.getTicket(id).deleted = true;
        Session next = signIn();
        assertTrue(waitUntil(() -> next.getHistoryManager().getTicketById(ended[0]) != null));
        assertNotNull(next.getHistoryManager().getTicketById(ended[1]));
        next.stop();
    }

    @Test
    public void siblingTicketIsRemovedFromTheServer() throws Exception
    {
        signIn().stop();
        // The same account signs in on another device and makes a ticket there.
        String login = server.getCalls().get(1).path.replaceAll("device=[^&]*", "device=tablet");
        String id = call(call(null, login, "").getString("access_token"), "users/self/create_ticket?duration=3600000", "").getString("id");

        Session next = signIn();
        assertTrue(waitUntil(() -> next.getHistoryManager().getTicketById(id) != null));
        assertTrue(next.getHistoryManager().getTicketById(id).requestRemoval());
        assertTrue(server.getCalls().toString(), waitUntil(() -> api.getTicket(id).deleted));
        next.stop();
    }

    @Test
    public void openedInviteGivesTheReceivedTicketAndItsInviter() throws Exception
    {
        String[] bob = UsersTest.otherDevice();
        String id = UsersTest.call(bob[1], "users/self/create_ticket?properties=true&duration=3600000", "").getString("id");
        String code = UsersTest.call(bob[1], "tickets/" + id + "/create_invite?type=link&send=client", "{}").getString("id");
        long t = System.currentTimeMillis();
        UsersTest.call(bob[1], "tickets/append_data?ids=" + id, "[{\"t\":" + t + ",\"pid\":0,\"n\":\"message\",\"v\":\"On my way\"}]");
        UsersTest.call(bob[1], "tickets/append_location?ids=" + id, "[[" + t + ",47620635,-122349254],[1000,50,50]]");

        Session session = signIn();
        assertNotNull(session.decodeInvite("http://share.example.com/" + code, 0));
        assertTrue(events + " " + server.getCalls(), waitFor("131074:128"));
        Member inviter = session.getGroupSet().getMemberById(bob[0]);
        Ticket received = inviter.getTicket(code);
        assertEquals("On my way", received.getMessage());
        assertEquals(api.getTicket(id).endTime, received.getExpireTime());
        assertTrue(received.isActive());
        // The watched user's ticket is synced (TicketSync) with its trail.
        assertTrue(server.getCalls().toString(), waitUntil(() -> received.getRoute().length() == 2));
        GLocation last = received.getRoute().getPoints().getLast();
        assertEquals(47.620685, last.getLatitude(), 1E-6);
        session.stop();
    }

    @Test
    public void unknownInviteCodeFails()
    {
        Session session = signIn();
        Listenable decode = session.decodeInvite("http://share.example.com/ABCD-1234", 0);
        decode.addListener(recorder);
        assertTrue(waitFor("2:2"));
        session.stop();
    }

    @Test
    public void locationRequestIsSentAsARequestInvite()
    {
        Session session = signIn();
        Ticket request = BrirotoFactory.createTicket(600000, "Where are you?", null);
        Invite2 to = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        assertTrue(request.addInvite(to));
        session.sendTicket(request, to);
        assertTrue(server.getCalls().toString(), waitUntil(() -> to.getUrl() != null));
        TicketsApi.Invite stored = api.getInvite(to.getSubtitle());
        assertEquals("ticket_request", stored.kind);
        assertEquals("bob@example.com", stored.body.optJSONObject("recipient").optString("address"));
        session.stop();
    }
}

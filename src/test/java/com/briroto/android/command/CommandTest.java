package com.briroto.android.command;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonUtils;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.net.TicketEntry;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.ui.BitmapSource;
import com.briroto.stub.SnapshotApi;
import com.briroto.stub.TicketsApi;
import com.briroto.stub.UsersApi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The command protocol between a provider on a signed-in session and a consumer, joined in-process
 * by the caller's part: a SessionCallback per side that hands each message as JSON text to the
 * other side's sendTo.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class CommandTest extends StubServerTest
{
    private AppContext app;
    private Provider provider, consumer;
    private Session providerSide, consumerSide;
    /** JSON texts as they crossed the channel, prefixed with the side that sent them. */
    private final List<String> wire = new ArrayList<>();
    /** "event:info" with its object, as the consumer's and the provider's listeners got them. */
    private final List<Object[]> consumerEvents = new ArrayList<>(), providerEvents = new ArrayList<>();
    private final List<String> closed = new ArrayList<>();

    /** The caller's part: carries each side's messages to the other one as JSON text. */
    private SessionCallback channel(final String from)
    {
        return new SessionCallback() {
            public void onSessionData(Session context, GValue results)
            {
                String text = JsonUtils.toJsonString(results);
                wire.add(from + " " + text);
                onSessionMessage(context, text);
            }
            public void onSessionMessage(Session context, String message)
            {
                if (from.equals("consumer")) provider.sendTo(providerSide, message);
                else consumer.sendTo(consumerSide, message);
            }
            public void onSessionClosed(Session context)
            {
                closed.add(from);
                provider.removeSession(providerSide);
                consumer.removeSession(consumerSide);
            }
        };
    }

    private static Notifier recordInto(final List<Object[]> list)
    {
        return new Notifier() {
            public void dispatchEvent(com.briroto.android.api.Session sender, int event, int info, Object extra)
            {
                list.add(new Object[] { event + ":" + info, extra });
            }
        };
    }

    /** Starts the provider on a signed-in session and adds its side; the consumer is made ready. */
    private void startPeers()
    {
        app = (AppContext) signIn();
        provider = ProviderFactory.createProvider();
        provider.start(app);
        provider.setCallback(channel("provider"));
        provider.addListener(recordInto(providerEvents));
        providerSide = ProviderFactory.createSession("peer", System.currentTimeMillis());
        provider.addSession(providerSide);

        consumer = ProviderFactory.createConsumerProvider();
        consumer.start(null);
        consumer.setCallback(channel("consumer"));
        consumer.addListener(recordInto(consumerEvents));
        consumerSide = ProviderFactory.createSession("peer", System.currentTimeMillis());
        consumerSide.setSource("Brand");
    }

    @After
    public void stopPeers()
    {
        if (null != consumer) consumer.stop();
        if (null != provider) provider.stop();
        if (null != app) app.stop();
    }

    /** Starts both peers and joins them: the consumer's addSession opens the handshake. */
    private void joinPeers()
    {
        startPeers();
        consumer.addSession(consumerSide);
    }

    private Object consumerGot(String event)
    {
        for (Object[] e : consumerEvents) if (event.equals(e[0])) return e[1];
        return null;
    }

    private boolean consumerSaw(String event)
    {
        for (Object[] e : consumerEvents) if (event.equals(e[0])) return true;
        return false;
    }

    private Object providerGot(String event)
    {
        for (Object[] e : providerEvents) if (event.equals(e[0])) return e[1];
        return null;
    }

    private boolean providerSaw(String event)
    {
        for (Object[] e : providerEvents) if (event.equals(e[0])) return true;
        return false;
    }

    private String sent(String from, String method)
    {
        for (String text : wire) if (text.startsWith(from + " ") && text.contains("\"method\":\"" + method + "\"")) return text;
        return null;
    }

    // ---- 1. Handshake -----------------------------------------------------------------------

    @Test
    public void handshakeAgreesOnVersion13AndPassesTheBrand()
    {
        joinPeers();
        assertTrue(wire.toString(), sent("consumer", "session_request").contains("\"version\":\"1.3\""));
        assertTrue(wire.toString(), sent("provider", "session_response").contains("\"result\":\"ok\""));
        assertNotNull(wire.toString(), sent("consumer", "session_init"));
        assertTrue(consumerSaw("1:1"));
        assertEquals("Brand", providerSide.getKey());
        // Both peers now hold version 1.3's handlers: a 1.3 request reaches the provider and back.
        RequestSender.getSelfUser(consumer);
        assertNotNull(wire.toString(), sent("provider", "self_user"));
        assertTrue(closed.isEmpty());
    }

    @Test
    public void badVersionGetsTheReasonAndClosesTheSession()
    {
        joinPeers();
        wire.clear();
        // A peer of another version opens the session anew.
        provider.addSession(providerSide);
        provider.sendTo(providerSide, "{\"method\":\"session_request\",\"arguments\":{\"version\":\"2.0\"}}");
        String reply = sent("provider", "session_response");
        assertTrue(wire.toString(), reply.contains("\"result\":\"failure\"") && reply.contains("\"reason\":\"version_not_supported\""));
        assertTrue(consumerSaw("2:1048576"));
        assertEquals("[provider]", closed.toString());
        assertNull(provider.getSession("peer"));

        provider.addSession(providerSide);
        provider.sendTo(providerSide, "{\"method\":\"session_request\",\"arguments\":{\"version\":\"x\"}}");
        assertTrue(wire.toString(), wire.get(wire.size() - 1).contains("\"reason\":\"invalid_version\""));
        assertEquals(2, closed.size());
    }

    @Test
    public void unknownMethodClosesTheSession()
    {
        joinPeers();
        provider.sendTo(providerSide, "{\"method\":\"no_such_method\"}");
        assertEquals("[provider]", closed.toString());
        assertTrue(consumerSaw("1:2"));
    }

    // ---- 2. Requests and their replies --------------------------------------------------------

    @Test
    public void selfUserComesBackWithIdAndName()
    {
        joinPeers();
        RequestSender.getSelfUser(consumer);
        ShareGroup self = (ShareGroup) consumerGot("2:128");
        assertNotNull(wire.toString(), self);
        assertEquals(app.getGroupSet().getSelf().getId(), self.getId());
    }

    @Test
    public void systemHealthIsAnsweredAndPushedOnNetworkAndBatteryEvents()
    {
        joinPeers();
        RequestSender.getSystemHealth(consumer);
        GValue health = (GValue) consumerGot("2:512");
        assertNotNull(wire.toString(), health);
        assertEquals("ok", health.getString("network"));
        assertNotNull(health.getString("battery"));
        consumerEvents.clear();
        app.dispatchEvent(app, 5, 1, null);
        assertTrue(consumerSaw("2:512"));
        consumerEvents.clear();
        app.dispatchEvent(app, 6, 1, null);
        assertTrue(consumerSaw("2:512"));
    }

    @Test
    public void sharingStateIsAnsweredAndPushedOnTheCoreEvent()
    {
        joinPeers();
        RequestSender.getSharingState(consumer);
        GValue state = (GValue) consumerGot("2:1024");
        assertNotNull(wire.toString(), state);
        assertEquals(app.isSharing(), state.getBoolean("sharing"));
        assertTrue(state.getLong("current_time") > 0);
        consumerEvents.clear();
        app.dispatchEvent(app, 65538, 0x2000, null);
        assertTrue(consumerSaw("2:1024"));
    }

    @Test
    public void destinationsListTheSessionsPlaces()
    {
        joinPeers();
        app.getPlaceCollection().add(BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        RequestSender.getDestinations(consumer);
        GArray<GPlace> places = (GArray<GPlace>) consumerGot("2:64");
        assertNotNull(wire.toString(), places);
        assertEquals(1, places.length());
        assertEquals("Home", places.at(0).getName());
        assertEquals(47.6, places.at(0).getLatitude(), 0);
    }

    @Test
    public void pendingNotificationsAskTheHostApp()
    {
        joinPeers();
        RequestSender.getPendingNotifications(consumer);
        assertTrue(providerSaw("3:4"));
    }

    @Test
    public void recentTicketsListTheSentTicket()
    {
        server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        RequestSender.getRecentTickets(consumer, true, false);
        GArray<Ticket> tickets = (GArray<Ticket>) consumerGot("2:2048");
        assertNotNull(wire.toString(), tickets);
        assertEquals(1, tickets.length());
        assertEquals("On my way", tickets.at(0).getMessage());
        assertEquals(sent.getId(), tickets.at(0).getId());
    }

    @Test
    public void recentTicketIsLookedUpByIdOrAnswersWithAnError()
    {
        server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        consumer.broadcast("get_recent_ticket", ArgBuilder.pair(sent.getId(), GFactory.createBooleanValue(false)));
        Ticket ticket = (Ticket) consumerGot("2:4096");
        assertNotNull(wire.toString(), ticket);
        assertEquals(3600000, ticket.getDuration());

        consumer.broadcast("get_recent_ticket", ArgBuilder.pair("ZZZZZZ", GFactory.createBooleanValue(false)));
        GValue error = (GValue) consumerGot("2:2097152");
        assertNotNull(wire.toString(), error);
        assertEquals("TICKET_ID_NOT_FOUND", error.getString("error_code"));
        assertEquals("ZZZZZZ", error.getString("invalid_input"));
    }

    @Test
    public void usersListTheWatchedUsersWithTheirTickets() throws Exception
    {
        server.add(new UsersApi());
        server.add(new TicketsApi());
        joinPeers();
        // Alice, on another device, with her name and avatar, shares an active ticket; this session opens its invite.
        String[] other = com.briroto.android.api.UsersTest.otherDevice();
        call(other[1], "users/self/update?name=Alice", "");
        String avatar = call(other[1], "users/self/upload_avatar", "jpeg").getString("avatar");
        String id = call(other[1], "users/self/create_ticket?duration=3600000", "").getString("id");
        app.decodeInvite(call(other[1], "tickets/" + id + "/create_invite?type=link&send=client", "{}").getString("url"), 0);
        assertTrue(waitFor("131074:128"));
        Member alice = app.getGroupSet().getMemberById(other[0]);
        assertEquals(avatar, alice.getAvatar().getUrl());
        app.getGroupSet().startTracking(alice);
        RequestSender.getUsers(consumer);
        GArray<Member> users = (GArray<Member>) consumerGot("2:65536");
        assertNotNull(wire.toString(), users);
        assertEquals(1, users.length());
        assertEquals("100002", users.at(0).getId());
        assertEquals("Alice", users.at(0).getNickname());
        Ticket ticket = users.at(0).getTickets().at(0);
        assertEquals("20000Z8", ticket.getId());
        assertTrue(ticket.isActive());
    }

    /**
     * Stand-in for the device's content providers (calendar, call log, contacts): answers each
     * query with the rows a test put under the table's name, in the columns asked for.
     */
    public static class DeviceData extends ContentProvider
    {
        static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

        static void add(String table, Object... columnsAndValues)
        {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
            tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        }

        static void install()
        {
            tables.clear();
            for (String authority : new String[] { "com.android.calendar", "call_log", "com.android.contacts" })
            {
                Robolectric.setupContentProvider(DeviceData.class, authority);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            String path = uri.getPath();
            String table = path.contains("instances") ? "instances" : path.contains("attendees") ? "attendees"
                    : path.contains("calls") ? "calls" : path.contains("phones") ? "phones" : path.contains("emails") ? "emails"
                    : path.contains("contacts") ? "contacts" : path;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : tables.getOrDefault(table, new ArrayList<>()))
            {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void calendarEventsComeFromTheDevicesCalendar()
    {
        DeviceData.install();
        DeviceData.add("instances", "event_id", 7L, "title", "Lunch", "begin", System.currentTimeMillis() + 3600000L,
                "eventTimezone", "UTC", "eventLocation", "Cafe", "allDay", 0, "organizer", "ann@example.com");
        DeviceData.add("instances", "event_id", 8L, "title", "Holiday", "begin", System.currentTimeMillis(),
                "eventTimezone", "UTC", "eventLocation", "", "allDay", 1, "organizer", "ann@example.com");
        DeviceData.add("attendees", "attendeeName", "Bob", "attendeeEmail", "bob@example.com");
        joinPeers();
        RequestSender.getCalendarEvents(consumer);
        assertTrue(wire.toString(), waitUntil(() -> consumerSaw("2:1")));
        GArray<Ticket> events = (GArray<Ticket>) consumerGot("2:1");
        assertEquals(1, events.length());
        assertEquals("Lunch", ((TicketInternal) events.at(0)).getName());
        assertEquals(1800000, events.at(0).getDuration());
    }

    @Test
    public void callLogComesFromTheDevicesCallLog()
    {
        DeviceData.install();
        DeviceData.add("calls", CallLog.Calls.NUMBER, "+12065550100", CallLog.Calls.CACHED_NAME, "Bob");
        DeviceData.add("calls", CallLog.Calls.NUMBER, "+12065550101", CallLog.Calls.CACHED_NAME, null);
        joinPeers();
        RequestSender.getCallLog(consumer);
        GArray<Invite2> calls = (GArray<Invite2>) consumerGot("2:2");
        assertNotNull(wire.toString(), calls);
        assertEquals(2, calls.length());
        assertEquals("Bob", calls.at(0).getName());
        assertEquals("+12065550100", calls.at(0).getAddress());
        assertEquals("+12065550101", calls.at(1).getName());
    }

    @Test
    public void phoneFavoritesAreTheStarredContacts()
    {
        DeviceData.install();
        DeviceData.add("contacts", ContactsContract.Contacts._ID, "1", ContactsContract.Contacts.DISPLAY_NAME, "Bob",
                ContactsContract.Contacts.STARRED, 1, ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        DeviceData.add("phones", ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "1", ContactsContract.CommonDataKinds.Phone.NUMBER, "+12065550100");
        joinPeers();
        RequestSender.getPhoneFavorites(consumer);
        assertTrue(wire.toString(), waitUntil(() -> consumerSaw("2:4")));
        GArray<Ticket> favorites = (GArray<Ticket>) consumerGot("2:4");
        assertEquals(1, favorites.length());
        assertEquals("Bob", ((TicketInternal) favorites.at(0)).getName());
        assertEquals("+12065550100", favorites.at(0).getInvites().at(0).getAddress());
    }

    @Test
    public void favoritesAreAskedOfTheHostAppAndListed()
    {
        joinPeers();
        Ticket favorite = BrirotoFactory.createTicket(1800000, "Home soon", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        favorite.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        app.getTicketStore().addFavorite(favorite);
        RequestSender.getFavorites(consumer);
        Session asking = (Session) providerGot("3:32");
        assertSame(providerSide, asking);
        RequestSender.requestFavorites(provider, app, asking);
        GArray<Ticket> favorites = (GArray<Ticket>) consumerGot("2:8");
        assertNotNull(wire.toString(), favorites);
        assertEquals(1, favorites.length());
        assertEquals("Home soon", favorites.at(0).getMessage());
        assertEquals("bob@example.com", favorites.at(0).getInvites().at(0).getAddress());
    }

    @Test
    public void socialTokensAreAskedOfTheHostAppAndListed()
    {
        joinPeers();
        RequestSender.getSocialTokens(consumer);
        Session asking = (Session) providerGot("3:256");
        assertSame(providerSide, asking);
        GVector<GValue> token = new GVector<GValue>();
        token.addElement(GFactory.createStringValue("facebook"));
        token.addElement(GFactory.createBooleanValue(true));
        token.addElement(GFactory.createStringValue("bob"));
        GVector<Object> tokens = new GVector<Object>();
        tokens.addElement(token);
        RequestSender.requestSocialTokens(provider, asking, ArgBuilder.pair(app, tokens));
        GValue list = (GValue) consumerGot("2:16");
        assertNotNull(wire.toString(), list);
        assertEquals("facebook", list.getObjectAt(0).getString("type"));
        assertEquals("bob", list.getObjectAt(0).getString("account_name"));
    }

    /** A picture as the host app would hand one in (a contact photo, an avatar). */
    private static ImageSource picture()
    {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return BrirotoFactory.createImage(GFactory.createDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap)));
    }

    @Test
    public void inviteAvatarIsAskedOfTheHostAppAndCached()
    {
        joinPeers();
        Invite2 bob = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        RequestSender.getInviteAvatar(consumer, bob);
        GArray<Object> asked = (GArray<Object>) providerGot("3:16");
        assertNotNull(wire.toString(), asked);
        assertSame(providerSide, asked.at(0));
        TicketEntry wanted = (TicketEntry) asked.at(1);
        assertEquals("bob@example.com", wanted.getAddress());
        wanted.setImage(picture());
        RequestSender.requestInviteAvatar(provider, app, providerSide, wanted);
        Invite2 got = (Invite2) consumerGot("2:32");
        assertNotNull(wire.toString(), got);
        assertNotNull(((TicketEntry) got).getImage().getDrawable());
        assertNotNull(consumer.getCache(null).getObject("invite://email/bob@example.com/avatar"));

        // The next ask is answered from the cache.
        consumerEvents.clear();
        int sent = wire.size();
        RequestSender.getInviteAvatar(consumer, bob);
        assertSame(bob, consumerGot("2:32"));
        assertEquals(sent, wire.size());
    }

    @Test
    public void userAvatarIsSentOnceLoaded()
    {
        server.add(new UsersApi());
        server.add(new TicketsApi());
        joinPeers();
        Member self = app.getGroupSet().getSelf();
        assertTrue(waitUntil(() -> app.getHistoryManager().isSynced()));
        assertTrue(self.setAvatar(picture().getDrawable()));
        assertTrue(server.getCalls().toString(), waitUntil(() -> null != self.getAvatar().getDrawable()));
        RequestSender.getUserAvatar(consumer, self);
        assertTrue(wire.toString(), waitUntil(() -> consumerSaw("2:262144")));
        ShareGroup got = (ShareGroup) consumerGot("2:262144");
        assertEquals(self.getId(), got.getId());
        assertNotNull(got.getAvatar().getDrawable());
    }

    @Test
    public void userSnapshotOfAWatchedUserComesBackAsAnImage()
    {
        server.add(new TicketsApi());
        SnapshotApi snapshots = server.add(new SnapshotApi());
        joinPeers();
        Member alice = watchAlice();
        RequestSender.getUserSnapshot(consumer, alice, 64, 48, "none");
        assertTrue(wire + " " + server.getCalls(), waitUntil(() -> consumerSaw("2:131072")));
        ShareGroup got = (ShareGroup) consumerGot("2:131072");
        assertEquals("100002", got.getId());
        assertEquals("Alice", got.getNickname());
        SnapshotApi.Snapshot asked = snapshots.getSnapshots().get(0);
        assertEquals("20000Z8", asked.code);
        Bitmap image = ((BitmapSource) got.getValue(983041L)).getBitmapDrawable().getBitmap();
        assertEquals(64, image.getWidth());
        assertEquals(48, image.getHeight());
        // The colour the stub rendered for the code (JPEG keeps a solid colour within a few steps).
        int pixel = image.getPixel(32, 24);
        assertEquals(Color.red(asked.rgb), Color.red(pixel), 8);
        assertEquals(Color.green(asked.rgb), Color.green(pixel), 8);
        assertEquals(Color.blue(asked.rgb), Color.blue(pixel), 8);
    }

    @Test
    public void userSnapshotOfAnUnknownCodeAnswersAnError()
    {
        joinPeers();
        provider.sendTo(providerSide, "{\"method\":\"get_user_snapshot\",\"arguments\":{\"code\":\"ZZZZ\"}}");
        GValue error = (GValue) consumerGot("2:2097152");
        assertNotNull(wire.toString(), error);
        assertEquals("get_user_snapshot", error.getString("response_to"));
        assertEquals("INVALID_CODE", error.getString("error_code"));
        assertEquals("ZZZZ", error.getString("invalid_input"));
    }

    private boolean batcherListens()
    {
        GArray<Notifier> listeners = app.getListeners();
        for (int i = 0; i < listeners.length(); i++) if (listeners.at(i) instanceof EventBatcher) return true;
        return false;
    }

    @Test
    public void locationUpdatesComeEveryFiveOwnFixesUntilUnregistered()
    {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.add(new TicketsApi());
        joinPeers();
        sendTicketThroughPeers();
        String self = app.getGroupSet().getSelf().getId();
        RequestSender.getLocationUpdates(consumer, "register", null, self);
        assertTrue(batcherListens());
        for (int i = 0; i < 5; i++)
        {
            runFor(1200);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.6205 + i * 0.0002);
            fix.setLongitude(-122.3492);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(platform).simulateLocation(fix);
        }
        assertTrue(wire.toString(), waitUntil(() -> consumerSaw("2:524288")));
        GValue update = (GValue) consumerGot("2:524288");
        assertEquals(self, update.getString("id"));
        GValue track = update.getObject("track");
        assertTrue(track.size() > 0);
        assertTrue(track.getString(track.size() - 1), track.getString(track.size() - 1).startsWith("47.6213,-122.3492,"));

        // An id that names no member leaves the listener in place
        RequestSender.getLocationUpdates(consumer, "unregister", null, "999999");
        assertTrue(batcherListens());
        RequestSender.getLocationUpdates(consumer, "unregister", null, self);
        assertFalse(batcherListens());
    }

    // ---- 3. Actions ---------------------------------------------------------------------------

    @Test
    public void sendTicketWithoutInvitesGetsAnErrorResponse()
    {
        joinPeers();
        RequestSender.sendTicket(consumer, BrirotoFactory.createTicket(3600000, "On my way", null));
        GValue error = (GValue) consumerGot("2:2097152");
        assertNotNull(wire.toString(), error);
        assertEquals("send_ticket", error.getString("response_to"));
        assertEquals("INVALID_INVITES", error.getString("error_code"));
        assertEquals(0, app.getHistoryManager().getTickets().length());
    }

    @Test
    public void sendRequestAsksEachInviteeForTheirLocation()
    {
        TicketsApi api = server.add(new TicketsApi());
        joinPeers();
        Ticket request = BrirotoFactory.createTicket(3600000, "Where are you?", null);
        request.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        RequestSender.sendRequest(consumer, request);
        assertNull(wire.toString(), consumerGot("2:2097152"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> !api.invites.isEmpty()));
        assertEquals("bob@example.com", api.invites.values().iterator().next().address);
    }

    @Test
    public void modifyTicketAddsInvitesAndExtends()
    {
        TicketsApi api = server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        long end = sent.getExpireTime();
        RequestSender.getRecentTickets(consumer, true, false);
        Ticket copy = ((GArray<Ticket>) consumerGot("2:2048")).at(0);
        copy.addInvite(BrirotoFactory.createInvite(2, "Carol", "carol@example.com"));
        RequestSender.modifyTicket(consumer, copy, 600000);
        assertNull(wire.toString(), consumerGot("2:2097152"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> api.getTicket(sent.getId()).invites.size() == 2));
        // a sync answered before the update may show the old end for a moment
        assertTrue(server.getCalls().toString(), waitUntil(() -> sent.getExpireTime() > end && api.getTicket(sent.getId()).endTime > end));

        provider.sendTo(providerSide, "{\"method\":\"modify_ticket\",\"body\":{\"id\":\"" + sent.getId() + "\",\"invites\":[],\"extend_for\":\"soon\"}}");
        GValue error = (GValue) consumerGot("2:2097152");
        assertNotNull(wire.toString(), error);
        assertEquals("INVALID_EXTEND_FOR", error.getString("error_code"));
    }

    @Test
    public void expireTicketEndsOneTicketOrAll()
    {
        server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        RequestSender.expireTicket(consumer, sent);
        assertNull(wire.toString(), consumerGot("2:2097152"));
        assertTrue(waitUntil(() -> !sent.isActive()));

        Ticket next = sendTicketThroughPeers();
        RequestSender.expireTicket(consumer, null);
        assertTrue(waitUntil(() -> !next.isActive()));
    }

    @Test
    public void setBatteryForceVoidsLowBatteryMode()
    {
        joinPeers();
        assertTrue(app.getSettings().setThresholds(20, 30));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertTrue(waitUntil(() -> !app.getSettings().isNormal()));
        consumerEvents.clear();
        RequestSender.setBatteryForce(consumer);
        assertTrue(app.getSettings().isExpired());
        // The session's battery event pushes the new health.
        GValue health = (GValue) consumerGot("2:512");
        assertNotNull(wire.toString(), health);
        assertEquals("force", health.getString("battery"));
    }

    /** Has the session watch Alice's ticket, as the host app does when its user accepts an invite. */
    private Member watchAlice()
    {
        TicketInternal shared = ObjectFactory.createFlag(false);
        shared.setPhoneNumber("20000Z8");
        assertNotNull(app.getTicketFor(invite("100002", shared)));
        Member alice = app.getGroupSet().getMemberById("100002");
        assertNotNull(alice);
        return alice;
    }

    @Test
    public void stopWatchingUserDropsTheWatchedUser()
    {
        server.add(new TicketsApi());
        joinPeers();
        Member alice = watchAlice();
        RequestSender.stopWatchingUser(consumer, alice);
        assertNull(wire.toString(), consumerGot("2:2097152"));
        // The session drops Alice from its watched users.
        assertTrue(events.toString(), seen("65538:64"));
    }

    @Test
    public void inviteResponsesReachTheHostApp()
    {
        joinPeers();
        TicketInternal shared = ObjectFactory.createFlag(false);
        shared.setPhoneNumber("20000Z8");
        app.dispatchEvent(app, 1, 0x400000, invite("100002", shared));
        RequestSender.sendTicketInviteResponse(consumer, (Invite) consumerGot("2:8192"), true);
        GValue answer = (GValue) providerGot("3:2");
        assertNotNull(wire.toString(), answer);
        assertEquals("20000Z8", answer.getString("code"));
        assertTrue(answer.getBoolean("accepted"));

        TicketInternal request = ObjectFactory.createFlag(false);
        request.setAccessCode("40000Z9");
        app.dispatchEvent(app, 1, 0x800000, invite("100003", request));
        RequestSender.sendRequestInviteResponse(consumer, (Invite) consumerGot("2:16384"), false);
        answer = (GValue) providerGot("3:1");
        assertNotNull(wire.toString(), answer);
        assertEquals("40000Z9", answer.getString("code"));
        assertFalse(answer.getBoolean("accepted"));
    }

    /** Has the consumer send a ticket to bob through the provider's session; waits until it runs. */
    private Ticket sendTicketThroughPeers()
    {
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        RequestSender.sendTicket(consumer, ticket);
        assertTrue(wire + " " + server.getCalls(), waitUntil(() -> 0 < app.getHistoryManager().getTickets().length()
                && app.getHistoryManager().getTickets().at(0).isActive() && null != app.getHistoryManager().getTickets().at(0).getId()
                && !app.getHistoryManager().getTickets().at(0).getId().isEmpty()));
        return app.getHistoryManager().getTickets().at(0);
    }

    @Test
    public void sendTicketIsCheckedAndSentThroughTheSession()
    {
        TicketsApi api = server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        assertNull(wire.toString(), consumerGot("2:2097152"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> api.getTicket(sent.getId()) != null && !api.getTicket(sent.getId()).invites.isEmpty()));
        TicketsApi.Ticket stored = api.getTicket(sent.getId());
        assertEquals("bob@example.com", stored.invites.get(0).address);
        // session_init's brand names the invites.
        assertEquals("Brand", stored.invites.get(0).name);
    }

    // ---- 4. Provider pushes -------------------------------------------------------------------

    /**
     * What InviteRequest hands the core with its invite events once it decoded an invite: the
     * inviter, added to the session's users, and the ticket.
     */
    private Invite invite(String inviterId, TicketInternal ticket)
    {
        ShareGroup inviter = ObjectFactory.createStateTracker();
        inviter.setGroupId(inviterId);
        inviter.setGroupName("Alice");
        ticket.setName("Alice's ticket");
        ticket.setDuration(3600000);
        return ObjectFactory.createGroupBinding(app.getContactStore().addGroup(inviter), ticket);
    }

    @Test
    public void ticketAndRequestInvitesArePushedOnTheCoresInviteEvents()
    {
        joinPeers();
        TicketInternal shared = ObjectFactory.createFlag(false);
        shared.setPhoneNumber("20000Z8");
        app.dispatchEvent(app, 1, 0x400000, invite("100002", shared));
        Invite received = (Invite) consumerGot("2:8192");
        assertNotNull(wire.toString(), received);
        assertEquals("20000Z8", received.getTicket().getSubtitle());
        assertEquals("100002", received.getMember().getId());
        assertEquals("Alice", received.getMember().getNickname());

        TicketInternal request = ObjectFactory.createFlag(false);
        request.setAccessCode("40000Z9");
        app.dispatchEvent(app, 1, 0x800000, invite("100003", request));
        received = (Invite) consumerGot("2:16384");
        assertNotNull(wire.toString(), received);
        assertEquals("40000Z9", ((TicketInternal) received.getTicket()).getAccessCode());
        assertEquals("100003", received.getMember().getId());
    }

    @Test
    public void dismissNotificationIsPushed()
    {
        joinPeers();
        RequestSender.dismissNotification(provider, app, 1, "ABCD");
        GValue dismissed = (GValue) consumerGot("2:32768");
        assertNotNull(wire.toString(), dismissed);
        assertEquals("ticket_invite", dismissed.getString("type"));
        assertEquals("ABCD", dismissed.getString("code"));
    }

    // ---- 5. Codecs ----------------------------------------------------------------------------

    @Test
    public void ticketWrittenByTheProviderReadsBackEqualOnTheConsumer()
    {
        TicketsApi api = server.add(new TicketsApi());
        joinPeers();
        Ticket sent = sendTicketThroughPeers();
        assertTrue(waitUntil(() -> null != sent.getInvites().at(0).getSubtitle()));
        RequestSender.getRecentTickets(consumer, true, true);
        Ticket read = ((GArray<Ticket>) consumerGot("2:2048")).at(0);
        assertEquals(sent.getId(), read.getId());
        assertEquals(sent.getMessage(), read.getMessage());
        assertEquals(sent.getDuration(), read.getDuration());
        assertEquals(sent.getStartTime(), read.getStartTime());
        assertEquals(sent.getExpireTime(), read.getExpireTime());
        assertEquals(sent.isActive(), read.isActive());
        assertEquals(sent.getDestination().getName(), read.getDestination().getName());
        assertEquals(sent.getDestination().getLatitude(), read.getDestination().getLatitude(), 0);
        assertEquals(sent.getDestination().getLongitude(), read.getDestination().getLongitude(), 0);
        Invite2 sentInvite = sent.getInvites().at(0), readInvite = read.getInvites().at(0);
        assertEquals(sentInvite.getType(), readInvite.getType());
        assertEquals(sentInvite.getName(), readInvite.getName());
        assertEquals(sentInvite.getAddress(), readInvite.getAddress());
        assertEquals(sentInvite.getSubtitle(), readInvite.getSubtitle());
    }

    @Test
    public void fieldsThatTheWriterLeavesOutAreNotRequiredOnRead()
    {
        server.add(new TicketsApi());
        joinPeers();
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6, -122.3, null));
        ticket.addInvite(BrirotoFactory.createInvite(2, null, "bob@example.com"));
        RequestSender.sendTicket(consumer, ticket);
        assertNull(wire.toString(), consumerGot("2:2097152"));
        assertTrue(wire.toString(), waitUntil(() -> 0 < app.getHistoryManager().getTickets().length()));
        assertEquals(47.6, app.getHistoryManager().getTickets().at(0).getDestination().getLatitude(), 0);
    }
}

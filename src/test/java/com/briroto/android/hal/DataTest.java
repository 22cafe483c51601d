package com.briroto.android.hal;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.json.JsonUtils;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ArrivalInfo;
import com.briroto.android.net.Contact;
import com.briroto.android.net.MessageChannel;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.TicketCollection;
import com.briroto.android.net.TicketEntry;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends StubServerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the broadcasts of an action, as another app listening for it. */
    private List<Intent> listen(String action)
    {
        final List<Intent> seen = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) { seen.add(intent); }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        return seen;
    }

    private static String query(String path, String name) throws Exception
    {
        for (String pair : path.substring(path.indexOf('?') + 1).split("&"))
        {
            if (pair.startsWith(name + "=")) return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    /** Decrypts as the server does, with the key the key id names. */
    private static String decrypt(String data) throws Exception
    {
        byte[] bytes = com.briroto.android.hal.serial.Hex.decode(data);
        byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(KeyStore.getEncryptionKey().getBytes("UTF-8"));
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, 0, 16, "AES"),
                 new javax.crypto.spec.IvParameterSpec(bytes, 0, 16));
        return new String(aes.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
    }

    /**
     * A device content provider filled by the test: one SQLite table per path (numeric segments
     * left out), with the calendar's instances/when/<begin>/<end> window applied to its rows.
     */
    public static class DeviceProvider extends ContentProvider
    {
        private SQLiteDatabase db;

        @Override public boolean onCreate() { db = SQLiteDatabase.create(null); return true; }

        private static String table(Uri uri)
        {
            StringBuilder name = new StringBuilder();
            for (String segment : uri.getPathSegments())
            {
                if (segment.matches("\\d+")) continue;
                name.append(name.length() == 0 ? "" : "_").append(segment);
            }
            return name.toString();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            List<String> segments = uri.getPathSegments();
            if (table(uri).equals("instances_when"))
            {
                String window = "\"begin\" <= ? AND \"end\" >= ?";
                selection = (null == selection) ? window : "(" + selection + ") AND " + window;
                List<String> all = new ArrayList<>((null == args) ? new ArrayList<String>() : java.util.Arrays.asList(args));
                all.add(segments.get(3));
                all.add(segments.get(2));
                args = all.toArray(new String[0]);
            }
            try { return db.query(table(uri), projection, selection, args, null, null, order); }
            catch (SQLiteException e) { return null; }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            StringBuilder columns = new StringBuilder();
            for (String key : values.keySet())
            {
                columns.append(columns.length() == 0 ? "" : ", ").append('"').append(key).append('"')
                       .append((values.get(key) instanceof Number) ? " INTEGER" : " TEXT");
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + columns + ")");
            long id = db.insert(table(uri), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private static ContentValues row(Object... pairs)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
        {
            if (pairs[i + 1] instanceof Number) values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void callLogListsTheCallsOfTheWindow()
    {
        Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
        long now = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        Uri calls = CallLog.Calls.CONTENT_URI;
        resolver.insert(calls, row("number", "+15550001", "name", "Bob", "date", now - 3600000L));
        resolver.insert(calls, row("number", "+15550002", "name", "", "date", now - 7200000L));
        resolver.insert(calls, row("number", "+15550003", "name", "Old", "date", now - 3 * 86400000L));

        PlaceSource source = HalFactory.createPlaceSource(context);
        source.setInterval(86400000L);
        GArray<Invite2> places = source.getPlaces();
        assertEquals(2, places.length());
        assertEquals("Bob", places.at(0).getName());
        assertEquals("+15550001", places.at(0).getAddress());
        assertEquals("+15550002", places.at(1).getName());
    }

    @Test
    public void calendarGivesTheComingEventsWithAttendees()
    {
        Robolectric.setupContentProvider(DeviceProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(CalendarContract.Instances.CONTENT_URI, row("event_id", 7, "title", "Lunch", "begin", now + 3600000L,
            "end", now + 7200000L, "eventTimezone", java.util.TimeZone.getDefault().getID(), "eventLocation", "Cafe", "allDay", 0,
            "organizer", "ann@example.com", "visible", 1));
        resolver.insert(CalendarContract.Instances.CONTENT_URI, row("event_id", 8, "title", "Later", "begin", now + 86400000L,
            "end", now + 90000000L, "eventTimezone", "UTC", "eventLocation", "", "allDay", 0, "organizer", "", "visible", 1));
        resolver.insert(CalendarContract.Attendees.CONTENT_URI, row("event_id", 7, "attendeeName", "Bob", "attendeeEmail", "bob@example.com"));
        resolver.insert(CalendarContract.Attendees.CONTENT_URI, row("event_id", 7, "attendeeName", "Me", "attendeeEmail", "me@example.com"));
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, row("account_name", "me@example.com"));

        Session session = signIn();
        com.briroto.android.net.ArrivalTracker calendar = ObjectFactory.createCounter();
        calendar.addListener(recorder);
        calendar.start(session);
        assertTrue(waitFor("65540:1"));
        GArray<ArrivalInfo> events = calendar.getArrivals();
        assertEquals(1, events.length());
        assertEquals("Lunch", events.at(0).getTitle());
        assertEquals("Cafe", events.at(0).getLocation());
        assertEquals(now + 3600000L, events.at(0).getStartTime());
        assertEquals("ann@example.com", events.at(0).getOwner().getAddress());
        assertEquals(1, events.at(0).getInvites().length());
        assertEquals("bob@example.com", events.at(0).getInvites().at(0).getAddress());
        calendar.stop();
        session.stop();
    }

    @Test
    public void contactsAreLoadedAndFoundByNameOrAddress()
    {
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(CommonDataKinds.Phone.CONTENT_URI, row("contact_id", 1, "display_name", "Bob Smith",
            "display_name_alt", "Smith, Bob", "data2", 2, "data3", "", "data1", "+1 555 0001"));
        resolver.insert(CommonDataKinds.Email.CONTENT_URI, row("contact_id", 1, "display_name", "Bob Smith",
            "display_name_alt", "Smith, Bob", "data2", 1, "data3", "", "data1", "bob@example.com"));
        resolver.insert(CommonDataKinds.Email.CONTENT_URI, row("contact_id", 2, "display_name", "Carol",
            "display_name_alt", "Carol", "data2", 1, "data3", "", "data1", "carol@example.com"));
        resolver.insert(ContactsContract.Data.CONTENT_URI, row("contact_id", 2, "display_name", "Carol",
            "display_name_alt", "Carol", "data5", 5, "data6", "", "data1", "carol.chat",
            "mimetype", CommonDataKinds.Im.CONTENT_ITEM_TYPE));

        Session session = signIn();
        MessageChannel contacts = ObjectFactory.createArrayHolder();
        contacts.addProvider(ObjectFactory.attachHalListener(session, context));
        contacts.start(session);
        TicketCollection bob = contacts.createCollection("bob", 7);
        TicketCollection carol = contacts.createCollection("carol.ch", 7);
        assertTrue(waitUntil(() -> bob.getTickets().length() == 1 && carol.getTickets().length() == 1));
        PersonEntry found = bob.getTickets().at(0);
        assertEquals("Bob Smith", found.getName());
        assertEquals(2, found.getMembers().length());
        assertEquals(1, carol.getTickets().at(0).getMembers().length());
        assertEquals("carol.chat", carol.getTickets().at(0).getMembers().at(0).getAddress());

        // Invites to an address of a contact are matched to the contact
        GVector<Invite2> invites = new GVector<>();
        invites.addElement(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        invites.addElement(BrirotoFactory.createInvite(2, "Eve", "eve@example.com"));
        final boolean[] placed = new boolean[1];
        contacts.submit(invites, s -> placed[0] = true);
        assertTrue(waitUntil(() -> placed[0]));
        assertEquals("Bob Smith", ((PersonEntry) ((TicketEntry) invites.at(0)).getPerson()).getName());
        assertNull(((TicketEntry) invites.at(1)).getPerson());

        // A contact added while the app is in the background is there when it comes back
        contacts.setActive(false);
        resolver.insert(CommonDataKinds.Phone.CONTENT_URI, row("contact_id", 3, "display_name", "Dave",
            "display_name_alt", "Dave", "data2", 2, "data3", "", "data1", "+1 555 0003"));
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, row("_id", 3, "display_name", "Dave"));
        contacts.setActive(true);
        TicketCollection dave = contacts.createCollection("dave", 7);
        assertTrue(waitUntil(() -> dave.getTickets().length() == 1));
        contacts.stop();
        session.stop();
    }

    @Test
    public void smsInboxInviteLinksAreDecoded()
    {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS");
        Robolectric.setupContentProvider(DeviceProvider.class, "sms");
        long now = System.currentTimeMillis();
        Uri inbox = Uri.parse("content://sms/inbox");
        context.getContentResolver().insert(inbox, row("date", now - 3600000L, "address", "+15550001", "body", "Track me: http://share.example.com/ABCD-1234"));
        context.getContentResolver().insert(inbox, row("date", now - 3 * 86400000L, "address", "+15550002", "body", "Old: http://share.example.com/WXYZ-5678"));

        Session session = signIn();
        assertTrue(server.getCalls().toString(), waitUntil(() -> server.count("invites/ABCD1234") > 0));
        assertEquals(0, server.count("invites/WXYZ5678"));
        session.stop();
    }

    @Test
    public void crossAppSignInFallsBackToANewAccountWithoutAnswer()
    {
        Session session = BrirotoFactory.createSession(context, "example.com", "test-key");
        ((AppContext) session).setDebug(true);
        session.addListener(recorder);
        session.start();
        assertTrue(events + " " + server.getCalls(), waitFor(SIGNED_IN));
        assertEquals("account/create?api_key=test-key", server.getCalls().get(0).path);
        session.stop();
    }

    @Test
    public void starredContactsGiveTheirFirstPhoneElseTheirEmail()
    {
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        Uri people = ContactsContract.Contacts.CONTENT_URI;
        resolver.insert(people, row("_id", 1, "display_name", "Bob", "starred", 1, "has_phone_number", 1));
        resolver.insert(people, row("_id", 2, "display_name", "Carol", "starred", 1, "has_phone_number", 0));
        resolver.insert(people, row("_id", 3, "display_name", "Dan", "starred", 0, "has_phone_number", 1));
        resolver.insert(CommonDataKinds.Phone.CONTENT_URI, row("contact_id", 1, "data1", "+15550001"));
        resolver.insert(CommonDataKinds.Phone.CONTENT_URI, row("contact_id", 3, "data1", "+15550003"));
        resolver.insert(CommonDataKinds.Email.CONTENT_URI, row("contact_id", 1, "data1", "bob@example.com"));
        resolver.insert(CommonDataKinds.Email.CONTENT_URI, row("contact_id", 2, "data1", "carol@example.com"));

        final AccountSource source = HalFactory.createAccountSource(context);
        final boolean[] loaded = new boolean[1];
        source.start(s -> loaded[0] = true, HalFactory.createScheduler());
        assertTrue(waitUntil(() -> loaded[0]));
        GArray<Contact> starred = source.getAccounts();
        assertEquals(2, starred.length());
        assertEquals("Bob", starred.at(0).getName());
        assertEquals("+15550001", starred.at(0).getAddress());
        assertEquals("carol@example.com", starred.at(1).getAddress());
    }

    @Test
    public void accountChangesReachOtherAppsAndComeBackFromThem()
    {
        server.add(new com.briroto.stub.TicketsApi());
        List<Intent> sent = listen(AccountChangeProvider.ACTION_ACCOUNT_CHANGED);
        Session session = signIn();
        session.setActive(true);
        assertTrue(waitUntil(() -> session.getGroupSet().getSelf().setNickname("Alice")));
        assertTrue(waitUntil(() -> !sent.isEmpty()));
        Intent change = sent.get(0);
        assertEquals(1, change.getIntExtra(AccountChangeProvider.EXTRA_FLAGS, 0));
        assertEquals(context.getPackageName(), change.getStringExtra(AccountChangeProvider.EXTRA_PACKAGE));

        int refreshes = server.count("users/self/linked_accounts");
        context.sendBroadcast(new Intent(AccountChangeProvider.ACTION_ACCOUNT_CHANGED).putExtra(AccountChangeProvider.EXTRA_FLAGS, 4)
            .putExtra(AccountChangeProvider.EXTRA_ACCOUNT, change.getStringExtra(AccountChangeProvider.EXTRA_ACCOUNT))
            .putExtra(AccountChangeProvider.EXTRA_PACKAGE, "com.example.other"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> server.count("users/self/linked_accounts") > refreshes));
        session.stop();
    }

    @Test
    public void crossAppSignInIsAnsweredWithAnotherAppsSignedInAccount() throws Exception
    {
        // The answering app: its service's session is signed in, and AuthRequestReceiver answers for it
        Session answering = startService();
        String account = ((AppContext) answering).getTicketSession().getIdentity().getString("un");
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new android.content.pm.Signature[] { new android.content.pm.Signature("0a1b2c3d") };
        answering.removeListener(recorder);
        events.clear();

        // The asking app, under its own API key and storage, has no account yet
        Session session = ObjectFactory.createSessionFromContext(context, "example.com", "other-key", "other");
        ((AppContext) session).setDebug(true);
        session.addListener(recorder);
        session.start();
        assertTrue(events + " " + server.getCalls(), waitFor(SIGNED_IN));
        String create = server.getCalls().stream().map(c -> c.path).filter(p -> p.startsWith("account/create?api_key=other-key")).findFirst().orElse("");
        assertTrue(server.getCalls().toString(), create.startsWith("account/create?api_key=other-key&key_id="));
        GValue response = JsonUtils.fromJsonString(decrypt(query(create, "data")));
        assertEquals("ipc", response.getString("type"));
        assertEquals(account, response.getObject("responder_account").getString("un"));
        assertEquals("test-key", response.getString("responder_api_key"));
        assertEquals(ApiMessages.sha1Hex(new android.content.pm.Signature("0a1b2c3d").toByteArray()),
                     response.getObject("requester_signatures").getString(0));
        GValue request = JsonUtils.fromJsonString(decrypt(response.getObject("request").getString("data")));
        assertEquals("other-key", request.getString("requester_api_key"));
        assertEquals("api.example.com", response.getObject("request").getString("requester_server"));
        assertEquals(query(create, "secret"), request.getString("secret"));
        assertEquals(KeyStore.getKeyId(), query(create, "key_id"));
        session.stop();
    }
}

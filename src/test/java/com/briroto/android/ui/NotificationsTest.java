package com.briroto.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.ProximityBroadcastReceiver;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketStatus;
import com.briroto.stub.TicketsApi;
import com.briroto.stub.UsersApi;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications that BrirotoService's notifier shows for its session, each from its cause. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends StubServerTest
{
    private static final String SYNCED = "1:128";
    private final Application app = RuntimeEnvironment.getApplication();
    private UsersApi users;
    private TicketsApi api;

    @Before
    public void addModules()
    {
        users = server.add(new UsersApi());
        api = server.add(new TicketsApi());
    }



    /** Hands a notification's PendingIntent to the service, as Android does when the user taps it. */
    private void send(PendingIntent pending)
    {
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(BrirotoService.class.getName(), intent.getComponent().getClassName());
        service.withIntent(intent).startCommand(0, 2);
    }

    /** The posted notification whose title holds the text, or null. */
    private Notification find(String title)
    {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
        {
            if (String.valueOf(shadowOf(n).getContentTitle()).contains(title)) return n;
        }
        return null;
    }

    private static String text(Notification n)
    {
        return String.valueOf(shadowOf(n).getContentText());
    }

    /** Another user's device, which calls the API as the SDK does (through the proxy): its id and token. */
    private static String[] otherDevice(String name) throws Exception
    {
        JSONObject created = call(null, "account/create?api_key=test-key", "");
        String token = call(null, "account/login?api_key=test-key&id=" + created.getString("id") + "&password="
                            + created.getString("password") + "&device=other", "").getString("access_token");
        call(token, "users/self/update?name=" + name, "");
        return new String[] { created.getString("id"), token };
    }



    @Test
    public void activeTicketCountsDownWithItsViewersAndGoesWhenItEnds()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Session session = startService();
        Ticket ticket = BrirotoFactory.createTicket(600000, "On my way", null);
        Invite2 email = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        ticket.addInvite(email);
        assertTrue(session.addTicket(ticket));
        assertTrue(events.toString(), waitUntil(() -> null != find("remaining") && null != email.getSubtitle()));
        Notification active = find("remaining");
        assertEquals("10 min remaining", shadowOf(active).getContentTitle().toString());
        assertEquals("0 viewing, 0 received", text(active));
        assertEquals(R.drawable.notification_00, active.icon);
        assertTrue(shadowOf(active).isOngoing());
        assertSame(active, shadowOf(service.get()).getLastForegroundNotification());
        assertNull(shadowOf(active.contentIntent).getSavedIntent().getAction());
        assertEquals(BrirotoService.class.getName(), shadowOf(active.contentIntent).getSavedIntent().getComponent().getClassName());

        // The countdown runs on the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("9 min remaining", shadowOf(find("remaining")).getContentTitle().toString());

        // Two viewers watch: the next location upload brings their count
        api.getInvite(email.getSubtitle()).viewing = 2;
        api.getInvite(email.getSubtitle()).viewers = 3;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.62);
        fix.setLongitude(-122.35);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(platform).simulateLocation(fix);
        assertTrue(server.getCalls().toString(), stepUntil(() -> "2 viewing, 3 received".equals(text(find("remaining")))));
        assertEquals(R.drawable.notification_02, find("remaining").icon);

        assertTrue(ticket.modify(0, null, null));
        assertTrue(waitUntil(() -> null == find("remaining")));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void lowBatteryAndLostNetworkWarnOnTheActiveTicket() throws Exception
    {
        Session session = startService();
        assertTrue(session.getSettings().setThresholds(20, 30));
        Ticket ticket = BrirotoFactory.createTicket(600000, "On my way", null);
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        assertTrue(session.addTicket(ticket));
        assertTrue(waitUntil(() -> null != find("remaining")));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertTrue(waitUntil(() -> "Low battery: sharing may stop".equals(text(find("remaining")))));
        assertEquals(R.drawable.notification_warning, find("remaining").icon);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12)
                                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(waitUntil(() -> "0 viewing, 0 received".equals(text(find("remaining")))));

        // The server can no longer be reached: after some failed posts the network warning shows
        server.stop();
        TicketStatus poster = ((AppContext) session).getTicketStatus();
        assertTrue(waitUntil(() -> {
            session.getHistoryManager().refresh();
            poster.doPost();
            return "No network connection".equals(text(find("remaining")));
        }));
        assertEquals(R.drawable.notification_warning, find("remaining").icon);

        // Stopping the service takes its notifier off the ticket
        service.destroy();
        service = null;
        for (int i = 0; i < ticket.getListeners().length(); i++) assertFalse(ticket.getListeners().at(i) instanceof BrirotoNotifier);
    }

    @Test
    public void arrivalOffersToExpireTheTicket() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        playServicesInstalled();
        Session session = startService();
        session.getConfig().setExpireOnArrival(1);
        session.setActive(true);
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        assertTrue(session.addTicket(ticket));
        assertTrue(waitUntil(() -> ticket.isActive() && null != api.getTicket(ticket.getId())));

        // Play services sends the geofence's PendingIntent with the transition filled in
        PendingIntent region = PendingIntent.getBroadcast(app, 0, new Intent(ProximityBroadcastReceiver.ACTION_REGION).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        region.send(app, 0, new Intent().putExtra(LocationClient.EXTRA_TRANSITION, 1)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] { ticket.getId() }));
        assertTrue(events.toString(), waitUntil(() -> null != find("Arrived")));
        Notification arrived = find("Arrived at destination");
        assertEquals("Touch to stop sharing", text(arrived));
        assertEquals(R.drawable.notification_arrived, arrived.icon);
        JSONObject clear = new JSONObject(shadowOf(arrived.deleteIntent).getSavedIntent().getAction());
        assertTrue(clear.toString(), clear.toString().contains(":\"clear\""));
        assertEquals(ticket.getId(), clear.getString("tid"));
        assertFalse(ticket.isExpired());

        // Its tap expires the ticket, and the notification goes with it
        send(arrived.contentIntent);
        assertTrue(waitUntil(() -> api.getTicket(ticket.getId()).endTime <= System.currentTimeMillis() && null == find("Arrived")));
    }


    @Test
    public void pushedInviteShowsTheReceivedTicketWhoseTapLaunchesTheApp() throws Exception
    {
        ComponentName main = new ComponentName(app, "com.example.host.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        String[] bob = otherDevice("Bob");
        String ticket = call(bob[1], "users/self/create_ticket?duration=3600000", "").getString("id");
        String code = call(bob[1], "tickets/" + ticket + "/create_invite?type=link&send=client", "{}").getString("id");
        startService();
        assertTrue(waitFor(SYNCED));

        BrirotoService.instance.handlePushPayload("{\"type\":\"n_invite\",\"code\":\"" + code + "\"}");
        assertTrue(events + " " + server.getCalls(), waitUntil(() -> null != find("Bob")));
        Notification received = find("Bob");
        assertEquals("A Briroto was received", text(received));
        assertEquals(R.drawable.notification_received, received.icon);

        send(received.contentIntent);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        assertNull(find("Bob"));
    }

    /** Bob's location request, pushed to the service, whose notification shows: its code. */
    private String pushedRequest() throws Exception
    {
        String[] bob = otherDevice("Bob");
        users.user(bob[0]).avatar = "http://avatars.example.com/bob.jpg";
        String code = call(bob[1], "users/self/create_request", "{\"duration\":900000,\"message\":\"Where are you?\","
                           + "\"recipient\":{\"type\":\"email\",\"address\":\"ann@example.com\"}}").getString("id");
        com.briroto.android.api.Invite[] got = new com.briroto.android.api.Invite[1];
        startService().addListener((sender, event, id, extra) -> { if (id == 8388608) got[0] = (com.briroto.android.api.Invite) extra; });
        assertTrue(waitFor(SYNCED));

        BrirotoService.instance.handlePushPayload("{\"type\":\"n_invite\",\"code\":\"" + code + "\"}");
        assertTrue(events + " " + server.getCalls(), waitUntil(() -> null != find("Bob")));
        // the inviter's name (the title) and avatar come with the invite
        assertEquals(users.user(bob[0]).avatar, got[0].getMember().getAvatar().getUrl());
        return code;
    }

    @Test
    public void locationRequestIsAnsweredFromTheWearableReply() throws Exception
    {
        String code = pushedRequest();
        Notification request = find("Bob");
        assertEquals("A location request was received", text(request));
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(request).getActions().get(0);
        assertEquals("Reply with a Briroto", reply.getTitle().toString());

        send(reply.getActionIntent());
        assertTrue(server.getCalls().toString(), waitUntil(() -> null != answerTo(code)));
        assertEquals(900000, answerTo(code).ticket.endTime - answerTo(code).ticket.startTime);
        assertNull(find("Bob"));
    }

    @Test
    public void locationRequestGoesWithItsTap() throws Exception
    {
        pushedRequest();
        send(find("Bob").contentIntent);
        assertNull(find("Bob"));
    }

    /** The invite that the server ties to the request with this code, or null. */
    private TicketsApi.Invite answerTo(String code)
    {
        for (TicketsApi.Invite i : api.invites.values()) if (code.equals(i.request)) return i;
        return null;
    }

    @Test
    public void groupInvitationShowsUntilItIsAnswered() throws Exception
    {
        String[] bob = otherDevice("Bob");
        String runners = call(bob[1], "users/self/create_group?public=false&name=Runners", "").getString("id");
        Session session = startService();
        assertTrue(waitUntil(session.getGroupManager()::isSynced));

        assertTrue(session.openUrl("http://share.example.com/" + UsersApi.inviteCode(runners, bob[0]), 0, null));
        assertTrue(events + " " + server.getCalls(), waitUntil(() -> null != find("group invitation")));
        Notification invitation = find("group invitation");
        assertEquals("Touch to view", text(invitation));
        assertEquals(R.drawable.notification_received, invitation.icon);
        assertEquals("A group invitation was received", invitation.tickerText.toString());
        assertTrue(new JSONObject(shadowOf(invitation.contentIntent).getSavedIntent().getAction()).has(BrirotoService.ACTION_KEY));

        assertTrue(session.getGroupManager().deleteGroup(session.getGroupManager().getPendingGroups().at(0)));
        assertNull(find("group invitation"));
    }
}

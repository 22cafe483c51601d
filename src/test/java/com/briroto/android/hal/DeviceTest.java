package com.briroto.android.hal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.content.Intent;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.CoreSession;
import com.briroto.android.api.Session;
import com.briroto.android.api.Settings;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Visibility;
import com.briroto.stub.DeviceApi;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationClient;
import com.briroto.android.hal.play.services.PlayPermissions;
import com.briroto.stub.TicketsApi;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends StubServerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceApi device;

    @Before
    public void addModule()
    {
        device = server.add(new DeviceApi());
    }



    private String account()
    {
        return server.getCalls().get(server.getCalls().size() - 1).account;
    }

    @Test
    public void gcmRegistersTheDeviceAndRunsPushMessages()
    {
        Session session = startService();
        session.performPlatformAction();
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(GcmReceiver.SENDER_ID, register.getStringExtra("sender"));

        // The Google services framework answers with the registration id, then sends a message
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                          .putExtra("registration_id", "gcm-id-1"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> server.count("users/self/register_device") == 1));
        assertEquals("gcm-id-1", device.getPushId(account(), "google"));

        app.sendBroadcast(new Intent(GcmReceiver.RECEIVE_ACTION).setPackage(app.getPackageName())
                          .putExtra("from", GcmReceiver.SENDER_ID).putExtra("payload", "{\"type\":\"n_echo\",\"data\":\"ping-1\"}"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> device.getEchoes().contains("ping-1")));
    }

    @Test
    public void pushWithoutServiceIsBroadcastToTheApp()
    {
        app.sendBroadcast(new Intent(GcmReceiver.RECEIVE_ACTION).setPackage(app.getPackageName())
                          .putExtra("from", GcmReceiver.SENDER_ID).putExtra("payload", "{\"type\":\"n_invite\",\"code\":\"ABCD-1234\"}"));
        assertTrue(waitUntil(() -> null != sent(PushBroadcaster.ACTION_INVITE)));
        assertEquals("ABCD-1234", sent(PushBroadcaster.ACTION_INVITE).getStringExtra(PushBroadcaster.EXTRA_CODE));
    }

    /** The last broadcast the app sent with the action, or null. */
    private Intent sent(String action)
    {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    @Test
    public void admRegistersTheDeviceOnAmazonDevices()
    {
        ShadowBuild.setManufacturer("Amazon");
        Session session = startService();
        session.performPlatformAction();
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.device.messaging.intent.REGISTER", register.getAction());

        // The messaging service answers the manifest receiver, which starts the handler service
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName())
                          .putExtra("registration_id", "adm-id-1"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(AdmMessageHandler.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(server.getCalls().toString(), waitUntil(() -> "adm-id-1".equals(device.getPushId(account(), "kindleadm"))));
    }

    @Test
    public void platformProviderHandsTheBestFixToTheSession()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Session session = signIn();
        CoreSession locations = session.getLocationManager();
        locations.addListener(recorder);
        session.setActive(true);
        locations.enableLocation(true);
        assertTrue(waitUntil(locations::isLocationActive));

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A network fix, then a better GPS fix a little later; a worse network fix after it is dropped
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.6000, -122.3300, 150f));
        runFor(500);
        assertEquals(47.6000, locations.getLocation().getLatitude(), 0);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.6001, -122.3301, 10f));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.6100, -122.3400, 800f));
        assertTrue(waitUntil(() -> 47.6001 == locations.getLocation().getLatitude()));
        assertEquals(10f, locations.getLocation().getAccuracy(), 0);
        assertTrue(events.toString(), seen("8:1"));
        assertEquals(3, locations.getLocationState());
        session.stop();
    }

    @Test
    public void fusedProviderServesFixesWherePlayServicesIsPresent()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        playServicesInstalled();
        Session session = signIn();
        CoreSession locations = session.getLocationManager();
        session.setActive(true);
        locations.enableLocation(true);
        assertTrue(waitUntil(locations::isLocationActive));

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(waitUntil(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.6000, -122.3300, 10f));
        assertTrue(waitUntil(() -> null != locations.getLocation() && 47.6 == locations.getLocation().getLatitude()));
        assertEquals(3, locations.getLocationState());
        session.stop();
    }

    private static Location fix(String provider, double lat, double lng, float accuracy)
    {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setAltitude(300);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void lowBatteryLowersTheRateAndWarns()
    {
        // A host that keeps sharing in the background
        Session session = BrirotoFactory.createSession(app, "example.com", "test-key");
        session.setSharing(true);
        session.addListener(recorder);
        session.start();
        assertTrue(waitFor(SIGNED_IN));
        Settings battery = session.getSettings();
        battery.addListener(recorder);
        assertTrue(battery.setThresholds(20, 30));
        session.setActive(true);
        // While sharing, the wake lock is held; low battery releases it and warns
        assertTrue(waitUntil(() -> null != ShadowPowerManager.getLatestWakeLock() && ShadowPowerManager.getLatestWakeLock().isHeld()));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertTrue(events.toString(), waitUntil(() -> !battery.isNormal()));
        assertTrue(events.toString(), seen("6:1"));
        assertTrue(waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12)
                                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(waitUntil(battery::isNormal));
        assertTrue(waitUntil(() -> ShadowPowerManager.getLatestWakeLock().isHeld()));
        // Switched off, the monitor lets the wake lock go
        battery.setEnabled(false);
        assertTrue(waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
        session.stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void offlineRequestsWaitAndPostWhenBack()
    {
        startService();
        assertTrue(waitUntil(() -> server.count("users/self/tickets") > 0 && server.count("config") > 0));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        BrirotoService.instance.handlePushPayload("{\"type\":\"n_echo\",\"data\":\"offline-1\"}");
        runFor(1500);
        assertFalse(device.getEchoes().contains("offline-1"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertTrue(server.getCalls().toString(), waitUntil(() -> device.getEchoes().contains("offline-1")));
    }

    @Test
    public void inFlightWifiHandsLocationToTheFlightStatus() throws Exception
    {
        Session session = signIn();
        CoreSession locations = session.getLocationManager();
        session.setActive(true);
        locations.enableLocation(true);

        // Joined before the status service answers (404): it is asked again until the flight status is set
        wifi(NetworkInfo.State.CONNECTED, "\"gogoinflight\"");
        assertTrue(stepUntil(() -> server.count("http://airborne.gogoinflight.com/") > 1));
        device.setFlightStatus(new JSONObject("{'flightInfo':{'latitude':'47.45','longitude':'-122.31','altitude':'10000','hSpeed':'220',"
                + "'flightNumberInfo':'AA100','tailNumber':'N100AA','destinationAirportCode':'SEA'},'serviceInfo':{'service':'Active'}}"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> null != locations.getLocation() && 47.45 == locations.getLocation().getLatitude()));
        assertEquals(10000f, locations.getLocation().getAltitude(), 0);
        device.setFlightStatus(new JSONObject("{'flightInfo':{'latitude':'47.46','longitude':'-122.31','altitude':'10000'},'serviceInfo':{'service':'Active'}}"));
        assertTrue(waitUntil(() -> 47.46 == locations.getLocation().getLatitude()));

        // Off the in-flight network the status service (polled every 10 s) is no longer asked
        wifi(NetworkInfo.State.DISCONNECTED, null);
        shadowOf(Looper.getMainLooper()).idle();
        int polls = server.count("http://airborne.gogoinflight.com/");
        for (int i = 0; i < 4; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
        }
        assertEquals(polls, server.count("http://airborne.gogoinflight.com/"));
        session.stop();
    }

    /** Sends the Wi-Fi state broadcast that Android sends when the device joins or leaves a network. */
    private void wifi(NetworkInfo.State state, String ssid)
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (null != ssid) shadowOf(info).setSSID(ssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    @Test
    public void arrivalAtTheDestinationExpiresTheTicket() throws Exception
    {
        TicketsApi tickets = server.add(new TicketsApi());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        playServicesInstalled();
        Session session = signIn();
        session.getConfig().setExpireOnArrival(2);
        session.setActive(true);
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6000, -122.3000, "Home"));
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        assertTrue(session.addTicket(ticket));
        Ticket office = BrirotoFactory.createTicket(3600000, "To the office", BrirotoFactory.createPlace(47.6200, -122.3500, "Office"));
        office.addInvite(BrirotoFactory.createInvite(2, "Ann", "ann@example.com"));
        assertTrue(session.addTicket(office));
        assertTrue(server.getCalls().toString(), waitUntil(() -> ticket.isActive() && null != tickets.getTicket(ticket.getId())
                && office.isActive() && null != tickets.getTicket(office.getId())));
        // Reading the destinations' geofences leaves them registered
        assertTrue(waitUntil(() -> 2 == session.getLocationManager().getGeofenceCount()));
        assertEquals(2, session.getLocationManager().getGeofenceCount());

        // Play services sends the geofence's PendingIntent with the transition filled in
        PendingIntent region = PendingIntent.getBroadcast(app, 0, new Intent(ProximityBroadcastReceiver.ACTION_REGION).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(region);
        region.send(app, 0, new Intent().putExtra(LocationClient.EXTRA_TRANSITION, 1)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] { ticket.getId() }));
        assertTrue(events.toString(), waitFor("1:2097152"));
        assertTrue(server.getCalls().toString(), waitUntil(() -> tickets.getTicket(ticket.getId()).endTime <= System.currentTimeMillis()));
        // With no service running, the manifest receiver hands the transition on to the app
        assertTrue(waitUntil(() -> null != sent(ProximityBroadcastReceiver.ACTION_REGION_APP)));
        assertEquals(ticket.getId(), sent(ProximityBroadcastReceiver.ACTION_REGION_APP).getStringExtra(ProximityBroadcastReceiver.EXTRA_REGION_ID));
        // Arrival at the other destination is still tracked after the first transition, and fires
        assertTrue(waitUntil(() -> 1 == session.getLocationManager().getGeofenceCount()));
        region.send(app, 0, new Intent().putExtra(LocationClient.EXTRA_TRANSITION, 1)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] { office.getId() }));
        assertTrue(server.getCalls().toString(), waitUntil(() -> tickets.getTicket(office.getId()).endTime <= System.currentTimeMillis()));
        session.stop();
    }

    @Test
    public void detectedActivitySetsTheTravelMode() throws Exception
    {
        server.add(new TicketsApi());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, PlayPermissions.ACTIVITY_PERMISSION);
        playServicesInstalled();
        Session session = BrirotoFactory.createSession(app, "example.com", "test-key");
        session.setFlags(2);
        session.addListener(recorder);
        session.start();
        assertTrue(waitFor(SIGNED_IN));
        session.setActive(true);
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6000, -122.3000, "Home"));
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        assertTrue(session.addTicket(ticket));
        assertTrue(waitUntil(ticket::isActive));
        Visibility directions = session.getDirectionsController();
        directions.setVisible(true);

        // Play services sends the activity update to the action the manager registered for
        String[] action = new String[1];
        assertTrue(waitUntil(() -> null != (action[0] = activityAction())));
        app.sendBroadcast(new Intent(action[0]).setPackage(app.getPackageName())
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_TYPE, DetectedActivity.IN_VEHICLE)
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_CONFIDENCE, 90));
        assertTrue(waitUntil(() -> 1 == directions.getMode()));
        session.stop();
    }

    private String activityAction()
    {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
        {
            if (w.getBroadcastReceiver() instanceof ActivityReceiver) return w.getIntentFilter().getAction(0);
        }
        return null;
    }

    @Test
    public void proximityAlertFiresTheTriggerAndSendsItsTicket() throws Exception
    {
        TicketsApi tickets = server.add(new TicketsApi());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Session session = signIn();
        Ticket ticket = BrirotoFactory.createTicket(3600000, "I am home", null);
        ticket.addInvite(BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        session.getTriggerManager().addEntry(BrirotoFactory.createLocationEntry("Home", true, ticket,
                BrirotoFactory.createPlace(47.6000, -122.3000, "Home"), 100, 1));

        // Entering the region: Android sends the proximity alert's PendingIntent with the entering extra
        ProximityReceiver region = null;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
        {
            if (w.getBroadcastReceiver() instanceof ProximityReceiver) region = (ProximityReceiver) w.getBroadcastReceiver();
        }
        assertNotNull(region);
        region.getPendingIntent().send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        assertTrue(server.getCalls().toString(), waitUntil(() -> !tickets.tickets.isEmpty()));
        // The session owns the sent copy: the looper runs on past its invites' replies and the ticket turns active
        assertTrue(waitUntil(() -> 1 == session.getHistoryManager().getTickets().length()
                && session.getHistoryManager().getTickets().at(0).isActive()));
        session.stop();
    }

}

package com.briroto.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Notifier;
import android.content.Intent;
import com.briroto.android.api.Session;
import com.briroto.android.hal.BrirotoService;
import com.briroto.stub.ApiStubServer;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.json.JSONObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Base of the tests that run a session the way a host app does, against the stub API server. */
public abstract class StubServerTest
{
    public static final String STARTED = "1:256", FIRST_START = "1:16777472", SIGNED_IN = "1:8", STOPPED = "1:512";

    protected ApiStubServer server;
    protected ServiceController<BrirotoService> service;
    protected final List<String> events = new ArrayList<>();
    protected final Notifier recorder = new Notifier() {
        public void dispatchEvent(Session sender, int event, int id, Object extra) {
            synchronized (events) { events.add(event + ":" + id); }
        }
    };

    @Before
    public void startServer() throws Exception
    {
        server = new ApiStubServer();
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception
    {
        if (null != service) service.destroy();
        server.stop();
    }

    /** Starts BrirotoService as a host app does and waits for its session to sign in. */
    protected Session startService()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrirotoService.class).putExtra("host", "example.com").putExtra("key", "test-key");
        service = Robolectric.buildService(BrirotoService.class, intent).create().startCommand(0, 1);
        BrirotoService.session.addListener(recorder);
        if (!waitFor(SIGNED_IN)) throw new AssertionError("no sign-in: " + events + " " + server.getCalls());
        return BrirotoService.session;
    }

    /** Creates and starts a session as a host app does, with the recorder as its listener. */
    protected Session start()
    {
        Session session = BrirotoFactory.createSession(RuntimeEnvironment.getApplication(), "example.com", "test-key");
        session.addListener(recorder);
        session.start();
        return session;
    }

    /** Starts a session and waits until it has signed in. */
    protected Session signIn()
    {
        Session session = start();
        if (!waitFor(SIGNED_IN)) throw new AssertionError("no sign-in: " + events + " " + server.getCalls());
        return session;
    }

    protected boolean seen(String event)
    {
        synchronized (events) { return events.contains(event); }
    }

    /** How many times the event was seen. */
    protected int count(String event)
    {
        synchronized (events) { return java.util.Collections.frequency(events, event); }
    }

    /** Runs the main looper (and its clock) while waiting up to 30 s for the condition. */
    public static boolean waitUntil(BooleanSupplier condition)
    {
        for (int i = 0; i < 300; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Runs the main looper (and its clock) for the given time, for what is in flight to finish. */
    public static void runFor(long millis)
    {
        long until = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    protected boolean waitFor(String event)
    {
        return waitUntil(() -> seen(event));
    }

    /**
     * Runs the looper clock on a second at a time, with a pause after each step for the requests in flight: a jump of
     * the SDK's 30 s request watchdog at once would cut them off and send them again.
     */
    public static boolean stepUntil(BooleanSupplier condition)
    {
        for (int i = 0; i < 120; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Another device's account, which calls the API as the SDK does (through the proxy). */
    public static JSONObject call(String token, String path, String body) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example.com/v2/" + path).openConnection();
        c.setRequestMethod("POST");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8"))
        {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("response");
        }
    }

    /** Installs the Play services app (the stand-in reports itself present) on a device with location. */
    protected static void playServicesInstalled()
    {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo gms = new PackageInfo();
        gms.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        gms.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(packages).installPackage(gms);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
    }
}

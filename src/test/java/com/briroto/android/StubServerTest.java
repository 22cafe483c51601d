package com.briroto.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Notifier;
import android.content.Intent;
import com.briroto.android.api.Session;
import com.briroto.android.hal.BrirotoService;
import com.briroto.stub.ApiStubServer;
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

    protected boolean waitFor(String event)
    {
        return waitUntil(() -> seen(event));
    }
}

package com.briroto.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.briroto.stub.ApiStubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
    private ApiStubServer server;
    private final List<String> events = new ArrayList<>();
    private final Notifier recorder = new Notifier() {
        public void dispatchEvent(Session sender, int event, int id, Object extra) {
            synchronized (events) { events.add(event + ":" + id); }
        }
    };

    @Before
    public void startServer() throws Exception
    {
        server = new ApiStubServer();
        server.useAsProxy();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() throws Exception
    {
        server.stop();
    }

    private Session start()
    {
        Context context = RuntimeEnvironment.getApplication();
        Session session = BrirotoFactory.createSession(context, "example.com", "test-key");
        com.briroto.android.net.DiagLog.setLevelsOverride(1, 1);
        session.addListener(recorder);
        session.start();
        return session;
    }

    private boolean waitFor(String event)
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) { if (events.contains(event)) return true; }
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    @Test
    public void firstStartCreatesAccountAndSignsIn()
    {
        Session session = start();
        assertTrue(events + " " + server.getCalls(), waitFor("1:8"));
        assertEquals(1, server.getAccountCount());
        System.out.println(events + " " + server.getCalls());
        session.stop();
    }
}

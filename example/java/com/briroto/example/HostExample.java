package com.briroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.stub.ApiStubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a host app stand-in (Robolectric is the host) that starts a session against
 * the stub API server, waits for sign-in, prints the events it received and the account id, and
 * stops the session.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    @Test
    public void run() throws Exception
    {
        ApiStubServer server = new ApiStubServer();
        server.useAsProxy();
        final List<String> events = new ArrayList<>();
        Session session = BrirotoFactory.createSession(RuntimeEnvironment.getApplication(), "example.com", "example-key");
        session.addListener(new Notifier() {
            public void dispatchEvent(Session sender, int event, int id, Object extra) {
                events.add("event " + event + " / 0x" + Integer.toHexString(id));
            }
        });
        session.start();
        for (int i = 0; i < 100 && !events.contains("event 1 / 0x8"); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String account = session.getGroupSet().getSelf().getId();
        session.stop();
        shadowOf(Looper.getMainLooper()).idle();
        for (String event : events) System.out.println(event);
        System.out.println("signed in as account " + account + "; server calls: " + server.getCalls());
        server.stop();
    }
}

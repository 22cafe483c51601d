package com.briroto.android.api;

import static org.junit.Assert.*;

import android.content.Intent;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.net.AppContext;
import com.briroto.android.StubServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends StubServerTest
{
    @Test
    public void firstStartCreatesAccountSignsInAndFetchesConfig()
    {
        Session session = start();
        assertTrue(events.toString(), waitFor(FIRST_START));
        assertTrue(events + " " + server.getCalls(), waitFor(SIGNED_IN));
        assertEquals(1, server.getAccountCount());
        assertTrue(server.getCalls().toString(), waitUntil(() -> server.count("config") == 1));
        session.stop();
    }

    @Test
    public void shareTargetsEqualThemselvesOnly()
    {
        Session session = signIn();
        com.briroto.android.core.GArray<Tagged> targets = session.getTicketRepository().getTagged();
        assertTrue(targets.at(0).isEqual(targets.at(0)));
        assertFalse(targets.at(0).isEqual(targets.at(1)));
        session.stop();
    }

    @Test
    public void nextStartKeepsTheStoredAccount()
    {
        Session first = start();
        assertTrue(waitFor(SIGNED_IN));
        first.stop();
        events.clear();

        Session next = start();
        assertTrue(events.toString(), waitFor(STARTED));
        assertTrue(waitUntil(() -> server.count("users/") > 1));
        assertEquals(1, server.count("account/create"));
        assertFalse(seen(FIRST_START));
        next.stop();
    }

    @Test
    public void refusedSignInStopsTheSession()
    {
        Session first = start();
        assertTrue(waitFor(SIGNED_IN));
        first.stop();
        String account = server.getCalls().get(1).path.replaceAll(".*[?&]id=([^&]*).*", "$1");
        server.refusePassword(account);
        server.expireTokens();
        events.clear();

        start();
        assertTrue(events + " " + server.getCalls(), waitFor("1:32"));
        assertTrue(waitFor(STOPPED));
    }

    @Test
    public void expiredTokenIsDroppedAndSignedInAgain()
    {
        Session session = start();
        assertTrue(waitFor(SIGNED_IN));
        int logins = server.count("account/login");
        server.expireTokens();
        ((AppContext) session).getTicketStatus().doPost();
        assertTrue(server.getCalls().toString(), waitUntil(() -> server.count("account/login") == logins + 1));
        assertFalse(seen(STOPPED));
        session.stop();
    }

    @Test
    public void stopTellsListenersAndSendsNothingMore() throws Exception
    {
        Session session = start();
        assertTrue(waitFor(SIGNED_IN));
        session.stop();
        assertTrue(waitFor(STOPPED));
        int calls = server.getCalls().size();
        runFor(1500);
        assertEquals(calls, server.getCalls().size());
    }

    @Test
    public void credentialPingsTheServer() throws Exception
    {
        final Boolean[] result = new Boolean[1];
        assertTrue(BrirotoFactory.createCredential("example.com").accept(on -> result[0] = on));
        assertTrue(waitUntil(() -> result[0] != null));
        assertTrue(result[0]);
        assertEquals(1, server.count("ping"));

        server.stop();
        result[0] = null;
        assertTrue(BrirotoFactory.createCredential("example.com").accept(on -> result[0] = on));
        assertTrue(waitUntil(() -> result[0] != null));
        assertFalse(result[0]);
    }

    @Test
    public void serviceHostsTheSession()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrirotoService.class)
            .putExtra("host", "example.com").putExtra("key", "test-key");
        ServiceController<BrirotoService> service = Robolectric.buildService(BrirotoService.class, intent).create().startCommand(0, 1);
        Session session = BrirotoService.session;
        assertNotNull(session);
        assertSame(session, BrirotoFactory.createSession(RuntimeEnvironment.getApplication(), "other.com", "other"));
        session.addListener(recorder);
        assertTrue(events + " " + server.getCalls(), waitFor(SIGNED_IN));
        service.destroy();
        assertTrue(waitFor(STOPPED));
        assertNull(BrirotoService.session);
    }
}

package com.briroto.android.net;

import static org.junit.Assert.*;

import com.briroto.android.StubServerTest;
import com.briroto.android.api.Session;
import com.briroto.stub.DiagnosticsApi;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends StubServerTest
{
    private DiagnosticsApi api;

    @Before
    public void addDiagnostics() throws Exception
    {
        api = server.add(new DiagnosticsApi(server.getConfig().getString("logging_url")));
    }

    /** The log is process-wide: a new process starts it with no context, sessions, file or upload. */
    private static void newProcess() throws Exception
    {
        for (String name : new String[] { "context", "sessions", "logFilePath", "uploading" })
        {
            java.lang.reflect.Field field = DiagLog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    private static String read(String path)
    {
        try { return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8); }
        catch (java.io.IOException e) { return ""; }
    }

    /** The uploaded error report that tells of the test's crash, or null. */
    private String crashReport()
    {
        for (Map.Entry<String, String> upload : api.getUploads().entrySet())
        {
            if (upload.getKey().matches("android_api_error/.*\\.err") && upload.getValue().contains("test crash")) return upload.getValue();
        }
        return null;
    }

    @Test
    public void logLevelsWriteTheLogFile() throws Exception
    {
        Session session = signIn();
        session.setLoggingLevels(DiagLog.NOTICE, DiagLog.NOTICE);
        assertTrue(waitUntil(() -> read(session.getLogFile()).contains("users/self/tickets") && read(session.getLogFile()).contains("succeeded")));
        session.setLoggingLevels(DiagLog.NONE, DiagLog.NONE);
        session.stop();
    }

    @Test
    public void fileLevelAloneDecidesWhatTheLogFileGets() throws Exception
    {
        Session session = signIn();
        session.setLoggingLevels(DiagLog.NONE, DiagLog.NOTICE);
        assertTrue(waitUntil(() -> read(session.getLogFile()).contains("succeeded")));
        session.setLoggingLevels(DiagLog.NONE, DiagLog.NONE);
        session.stop();
    }

    /** Sends an active ticket and waits until its first diagnostic event has reached the server. */
    private com.briroto.android.api.Ticket activeTicket(Session session)
    {
        com.briroto.android.api.Ticket ticket = com.briroto.android.api.BrirotoFactory.createTicket(3600000, "On my way",
            com.briroto.android.api.BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        ticket.addInvite(com.briroto.android.api.BrirotoFactory.createInvite(2, "bob@example.com", "Bob"));
        assertTrue(session.addTicket(ticket));
        assertTrue(server.getCalls().toString(), waitUntil(() -> ticket.getId() != null && !api.getEvents(ticket.getId()).isEmpty()));
        return ticket;
    }

    /** The values of the ticket's events of the given category that reached the server, in the order they came. */
    private List<String> sent(com.briroto.android.api.Ticket ticket, String category, String key)
    {
        List<String> values = new ArrayList<>();
        for (JSONObject event : api.getEvents(ticket.getId()))
        {
            JSONObject value = event.optJSONObject("v");
            if (category.equals(value.optString("e"))) values.add(value.optString(key));
        }
        return values;
    }

    @Test
    public void diagnosticsAreAppendedToActiveTickets() throws Exception
    {
        server.add(new com.briroto.stub.TicketsApi());
        Session session = signIn();
        com.briroto.android.api.Ticket ticket = activeTicket(session);
        assertEquals("diag", api.getEvents(ticket.getId()).get(0).getString("n"));
        assertEquals("battery", api.getEvents(ticket.getId()).get(0).getJSONObject("v").getString("e"));
        session.stop();
    }

    @Test
    public void aBatchKeepsTheFirst256EventsOfEachTicketAndTheMarkerComesNext() throws Exception
    {
        server.add(new com.briroto.stub.TicketsApi());
        Session session = signIn();
        com.briroto.android.api.Ticket first = activeTicket(session), second = activeTicket(session);
        DiagnosticsManager diagnostics = (DiagnosticsManager) ((AppContext) session).getDiagnostics();
        runFor(1500);
        for (int i = 0; i < 300; i++)
        {
            diagnostics.logTicketPair(first, "test", "i", String.valueOf(i));
            diagnostics.logTicketPair(second, "test", "i", String.valueOf(i));
        }
        diagnostics.dispatchEvent(session, 1, 8, null);
        // While the batch is in flight the saved store, which a failed batch reloads, holds each event once
        java.lang.reflect.Field store = DiagnosticsManager.class.getDeclaredField("_store");
        store.setAccessible(true);
        com.briroto.android.core.GValue saved = ((StorageUnit) store.get(diagnostics)).getValue();
        for (com.briroto.android.api.Ticket ticket : new com.briroto.android.api.Ticket[] { first, second })
        {
            com.briroto.android.core.GValue items = saved.getObject(ticket.getId());
            assertEquals(257, items.size());
            assertEquals("truncated", items.getObjectAt(256).getObject("v").getString("state"));
        }
        // Each flush sends what is pending: the clipped events first, the truncation markers in the next batch
        assertTrue(waitUntil(() -> { diagnostics.dispatchEvent(session, 1, 8, null);
                                     return sent(first, "diagnostics", "state").contains("truncated")
                                            && sent(second, "diagnostics", "state").contains("truncated"); }));
        for (com.briroto.android.api.Ticket ticket : new com.briroto.android.api.Ticket[] { first, second })
        {
            List<String> values = sent(ticket, "test", "i");
            assertEquals(values.toString(), new java.util.HashSet<>(values).size(), values.size());
            assertEquals("0", values.get(0));
            assertFalse(values.contains("299"));
        }
        session.stop();
    }

    @Test
    public void eventsLoggedWhileABatchIsRefusedAreSentOnceAfterTheNewSignIn() throws Exception
    {
        server.add(new com.briroto.stub.TicketsApi());
        Session session = signIn();
        com.briroto.android.api.Ticket ticket = activeTicket(session);
        DiagnosticsManager diagnostics = (DiagnosticsManager) ((AppContext) session).getDiagnostics();
        // The first batch's answer is handled on the main looper; let it finish
        runFor(1500);
        server.expireTokens();
        diagnostics.logTicketPair(ticket, "test", "i", "0");
        diagnostics.dispatchEvent(session, 1, 8, null);
        // The batch with "0" is in flight (its refusal waits for the main looper) while two more events come
        diagnostics.logTicketPair(ticket, "test", "i", "1");
        diagnostics.logTicketPair(ticket, "test", "i", "2");
        runFor(1500);
        // The ticket's next request meets the expired token too, and the session signs in again, which flushes
        assertTrue(ticket.requestRefresh());
        assertTrue(server.getCalls().toString(), waitUntil(() -> sent(ticket, "test", "i").contains("2")));
        assertEquals(java.util.Arrays.asList("0", "1", "2"), sent(ticket, "test", "i"));
        session.stop();
    }

    @Test
    public void crashIsReportedAndUploadedOnTheNextStart() throws Exception
    {
        newProcess();
        Session first = signIn();
        String loggingUrl = server.getConfig().getString("logging_url");
        assertTrue(waitUntil(() -> loggingUrl.equals(((AppContext) first).getConfig().getLogUrl())));
        Thread crashing = new Thread(() -> { throw new IllegalStateException("test crash"); });
        crashing.start();
        crashing.join();
        first.stop();

        newProcess();
        Session next = start();
        assertTrue(server.getCalls().toString(), waitUntil(() -> crashReport() != null));
        assertTrue(crashReport(), crashReport().contains("java.lang.IllegalStateException"));
        next.stop();
    }
}

package com.briroto.android.net;

import static org.junit.Assert.*;

import com.briroto.android.StubServerTest;
import com.briroto.android.api.Session;
import com.briroto.stub.DiagnosticsApi;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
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

    @Test
    public void diagnosticsAreAppendedToActiveTickets() throws Exception
    {
        server.add(new com.briroto.stub.TicketsApi());
        Session session = signIn();
        com.briroto.android.api.Ticket ticket = com.briroto.android.api.BrirotoFactory.createTicket(3600000, "On my way",
            com.briroto.android.api.BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        ticket.addInvite(com.briroto.android.api.BrirotoFactory.createInvite(2, "bob@example.com", "Bob"));
        assertTrue(session.addTicket(ticket));
        assertTrue(server.getCalls().toString(), waitUntil(() -> ticket.getId() != null && !api.getEvents(ticket.getId()).isEmpty()));
        assertEquals("diag", api.getEvents(ticket.getId()).get(0).getString("n"));
        assertEquals("battery", api.getEvents(ticket.getId()).get(0).getJSONObject("v").getString("e"));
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
